package zt.verip.sql.sql.config;

import java.util.HashMap;

import zt.verip.commons.core.DataList;

/**
 * Process-wide singleton holding table factories by context name and UI definitions by class name.
 */
public class Context
{
	public HashMap<String, TableFactory> contexts = new HashMap<String, TableFactory>();
	
	public HashMap<String, UIDefineNode> uidefineds = new HashMap<String, UIDefineNode>();
	
	private Context()
	{
		super();
	}
	
	private static Context  instance = new Context();
	
	public static Context getInstance()
	{
		return instance;
	}
	
	/**
	 * 取指定的配置，不存在时就生成一个新的
	 * 
	 * @param contextName
	 * @return
	 */
	public synchronized TableFactory getFactory(String contextName)
	{
		if(contextName == null)
		{
			return null;
		}
		// An empty context, as a Table annotation gives by default, is the "default" context.
		if("".equals(contextName))
		{
			contextName = "default";
		}
		if(!contexts.containsKey(contextName))
		{
			contexts.put(contextName, new TableFactory(contextName));
		}
		return contexts.get(contextName);
	}
	
	/**
	 * 取所有的配置们
	 * 
	 * @return
	 */
	public DataList<TableFactory> getFactorys()
	{
		try
		{
			return DataList.valueOf(contexts);
		}
		catch(Exception ex)
		{
			return new DataList<TableFactory>();
		}
	}
	
	public DataList<UIDefineNode> getUIs()
	{
		try
		{
			return DataList.valueOf(uidefineds);
		}
		catch(Exception ex)
		{
			return new DataList<UIDefineNode>();
		}
	}
	
	/**
	 * Creation keyed by class name, so a class gets one UIDefineNode; the method is synchronized,
	 * so reads of the plain HashMap never meet a put.
	 */
	public synchronized UIDefineNode getUIDefined(Class<?> c)
	{
		if(!uidefineds.containsKey(c.getName()))
		{
			synchronized(uidefineds)
			{
				// 第二次检查
				if(uidefineds.containsKey(c.getName()))
				{
					return uidefineds.get(c.getName());
				}
				UIDefineNode uin = new UIDefineNode(c);
				uidefineds.put(c.getName(), uin);
				return uin;
			}
		}
		return uidefineds.get(c.getName());
	}
}
