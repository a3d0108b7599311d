package DraraLix;

import java.lang.reflect.Method;

/**
 * Hands each error entry to the wrapped visitor's public one-argument visit method that takes an
 * ErrorEntry.
 */
public class ErrorVisitor {
    private final Object visitor;

    public ErrorVisitor(Object visitor) {
        this.visitor = visitor;
    }

    public void visit(ErrorEntry entry) throws Exception {
        // getMethods sees only public methods, inherited ones included, and the first match in
        // array order is the one called.
        for (Method m : visitor.getClass().getMethods())
            if (m.getName().equals("visit") && m.getParameterCount() == 1
                    && m.getParameterTypes()[0].isAssignableFrom(ErrorEntry.class)) {
                m.invoke(visitor, entry);
                return;
            }
        // A visitor without a matching visit method is an error, not a silent skip.
        throw new NoSuchMethodException(visitor.getClass().getName() + ".visit(ErrorEntry)");
    }
}
