/*
 * Caches CatalogEntry objects under normalized catalog names, in insertion order, with a
 * first-load time for expiry and a CacheState of Empty, Partial or Full. putEntry stores catalog
 * entries directly and routes lower-level objects into the matching CatalogEntry, creating that
 * entry when it is missing. invalidate drops all catalogs or one catalog, or passes the request
 * down to the entries. fetch answers from the cached entries and returns null where the state
 * fields and cached entries do not allow an answer.
 */
package DraraLix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Class managing cache of all child CatalogEntry elements.
 */
class CatalogCache {

    /**
     * Milliseconds of the first putEntry since construction or touch; -1 means none yet, and
     * isExpired then returns false.
     */
    private long lastLoadTime;

    private CatalogOwner owner;

    /**
     * Keys pass through KeyUtil.normalizeKey, and LinkedHashMap keeps insertion order, which is
     * the order getEntries and fetch return.
     */
    private Map<String, CatalogEntry> entries;

    /**
     * This class only assigns Empty or Partial or copies the value, while fetch needs Full before
     * it answers for all catalogs or for a missing one.
     */
    public CacheState state = CacheState.Empty;

    public CatalogCache(CatalogOwner owner) {
    	
        this.owner = owner;
        
        lastLoadTime = -1;
        
        entries = Collections.synchronizedMap(new LinkedHashMap<String, CatalogEntry>());
        
    }

    public void invalidate(ObjectType type, String catalog, String schema, String table) {
    	
        // A null catalog clears everything, including the owner through reset, while a named
        // catalog removes only its own entry.
        if (type == ObjectType.Catalogs) {

        	if (catalog == null) {
            	
        		owner.reset();
        		
            	this.entries = Collections.synchronizedMap(new LinkedHashMap<String, CatalogEntry>());
            	
            	this.state = CacheState.Empty;
            	
            }
            else {

            	String key = KeyUtil.normalizeKey(catalog);
            	
	            if (entries.containsKey(key) == true) {
	            	
	            	// The key is removed from a copy that then replaces the field, so the old map
	            	// object is left unmodified. An absent key changes nothing, state included.
	            	Map<String, CatalogEntry> remaining = KeyUtil.copyMap(entries);
	            	remaining.remove(key);
	            	entries = remaining;
	            	
	            	state = CacheState.Partial;
	            	
	            }
            	
            }
        	
        }
        else {
        	
            if (catalog == null) {
            	
            	// Loops over a snapshot from getEntries rather than the live map.
            	for (CatalogEntry entry : getEntries()) {
            		
                    entry.invalidate(type, schema, table);
                    
                }
            	
            }
            else {
            	
                // A catalog that is not cached has nothing to invalidate.
                CatalogEntry entry = getEntry(catalog);
                if (entry != null) {
                    entry.invalidate(type, schema, table);
                }
                
            }
        	
        }
        	
    }

    public void touch() {
    	
        // isExpired returns false until the next putEntry records a new time.
        lastLoadTime = -1;
        
    }

    public CatalogEntry getEntry(String catalog) {
    	
        CatalogEntry returnValue = null;
        
        String key = KeyUtil.normalizeKey(catalog);
        
        if (entries.containsKey(key)) {
        	
            returnValue = entries.get(key);
            
        }
        
        return returnValue;
        
    }

    public List<CatalogEntry> getEntries() {
    	
        List<CatalogEntry> returnValue = new ArrayList<CatalogEntry>();
        
        // Iterating a Collections.synchronizedMap view needs a lock on the map itself; the
        // returned copy can then be used without the lock.
        synchronized(entries) {
        	
            for (Map.Entry<String, CatalogEntry> entry : entries.entrySet()) {
            	
                returnValue.add(entry.getValue());
                
            }
            
        }
        
        return returnValue;
        
    }

    public void putEntry(ObjectType type, String catalog, String schema, String table, Object value) {
    	
        String key = KeyUtil.normalizeKey(catalog);
        
        // Only the first put after construction or touch records the time, so expiry counts from
        // the earliest load.
        if (lastLoadTime < 0) {
        	
            lastLoadTime = System.currentTimeMillis();
            
        }
        
        if (type == ObjectType.Catalogs) {

        	// Removing before put moves the key to the end of the LinkedHashMap order, which a
        	// plain put on an existing key would not do. value must be a CatalogEntry, or the cast
        	// throws ClassCastException.
        	if (entries.containsKey(key)) {
        		
        		entries.remove(key);
        		
            } 
        	
            entries.put(key, (CatalogEntry)value);
        	
        }
        else {

            if (entries.containsKey(key)) {
            	
            	entries.get(key).put(type, schema, table, value);
                
            }
            else {
            	
                // The new entry is named with the caller's catalog string, not the normalized key.
                CatalogEntry entry = new CatalogEntry(new ObjectName(catalog, null), owner);
                
                entry.put(type, schema, table, value);
                
                entries.put(key, entry);
                
            }
        	
        }
    	
    }

    public List<Object> fetch(ObjectType type, String catalog, String schema, String table, String[] selectParams) {

        List<CatalogEntry> items = new ArrayList<CatalogEntry>();

        if (catalog == null) {

        	items.addAll(getEntries());

        }
        else {
        	
            CatalogEntry entry = getEntry(catalog);
            
            if (entry != null) {
            	
                items.add(entry);
                
            }
            
        }

        // Unless state is Full, a request for all catalogs, or for one that is not cached, returns
        // null; with Full, a missing catalog gives an empty list.
        if (ObjectType.Catalogs == type) {
        	
            if ((catalog == null) && (state != CacheState.Full)) {

            	return null;
            	
            }
            else if ((items.size() == 0) && (state != CacheState.Full)) {

            	return null;
            	            	
            }

            List<Object> values = new ArrayList<Object>();
            
            for (CatalogEntry entry : items) {
            	
                values.add(entry.getValue());
                
            }
            
            return values;
            
        }
        else {
            
            // The checks are skipped only for Tables when owner.status is Full. Then fetch(Tables,
            // "x", ...) with no entry "x" returns an empty list instead of null, and a null
            // catalog walks every entry whatever state is.
            if ((owner.status != CacheState.Full) || (type != ObjectType.Tables)) {

                if ((catalog == null) && (state != CacheState.Full)) {

                	return null;
                	
                }
                else if (items.size() == 0) {

                	return null;

                }
                
            }

            List<Object> values = new ArrayList<Object>();
            
            for (CatalogEntry entry : items) {
            	
                List<Object> found = entry.fetch(type, schema, table, selectParams);
                
                // If any single entry returns null, the whole result is null, not a partial list.
                if (found == null) {

                	return null;
                	
                }
                
                values.addAll(found);
                
            }
            
            return values;
            
        }
        
    }

    public boolean isExpired(int seconds) {
    	
        boolean returnValue = false;
        
        // Example: seconds 60 and a load 61000 ms ago give 61000 > 60000, so the cache is expired;
        // negative seconds or no recorded load give false.
        if ((lastLoadTime >= 0L) && (seconds >= 0)) {
        	
            // seconds * 1000L is long arithmetic, so long durations do not overflow.
            returnValue = (System.currentTimeMillis() - lastLoadTime > seconds * 1000L);
            
        }
        
        return returnValue;
        
    }

    public CatalogCache copy() {
    	
        CatalogCache copy = new CatalogCache(owner);
        
        copy.state = this.state;
        
        copy.lastLoadTime = this.lastLoadTime;
        
        copy.entries = KeyUtil.copyMap(entries);
        
        return copy;
        
    }
    
    @Override
	public Object clone() throws CloneNotSupportedException {
    	
    	// Returns copy() instead of calling super.clone, so no Cloneable is required.
    	return copy();
    	
	}

}
