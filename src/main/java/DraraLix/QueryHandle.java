/*
 * Query component that is also a result set, exposing descriptor lookup, readiness and its plan.
 */
package DraraLix;

interface QueryHandle extends QueryComponent, ResultSet {
   QueryDescriptor findDescriptor(String name) throws Exception;

   void setDescriptor(QueryDescriptor descriptor);

   boolean isReady() throws Exception;

   QueryPlan getPlan();
}
