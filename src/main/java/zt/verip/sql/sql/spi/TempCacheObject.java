package zt.verip.sql.sql.spi;

/**
 * A cache change held by a transaction until commit: action 0 puts the object under the key in
 * the named cache, action 1 removes the key.
 */
public class TempCacheObject
{
    private String cache;
    private int action;
    private String key;
    private Object object;

    /**
     * The fields are fixed at construction. The action is not checked, so values other than 0 and
     * 1 are accepted.
     */
    public TempCacheObject(String cache, int action, String key, Object object)
    {
        this.cache = cache;
        this.action = action;
        this.key = key;
        this.object = object;
    }

    public String getCache()
    {
        return cache;
    }

    public int getAction()
    {
        return action;
    }

    public String getKey()
    {
        return key;
    }

    public Object getObject()
    {
        return object;
    }
}
