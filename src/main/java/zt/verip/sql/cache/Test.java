/*
 * Stress-tests an ICache. main fills a 50-entry cache from CacheManager with 100 string objects,
 * then starts 50 threads that each do 50,000 random lookups and re-add any missing key. main then
 * runs two unrelated checks, on String.substring and on Hashtable enumeration.
 */
package zt.verip.sql.cache;

import java.util.Enumeration;
import java.util.Hashtable;

public class Test implements Runnable

{
	
	private ICache cache = null;
	

	private String name = null;
	
	public Test(ICache cache, String name)
	{
		this.name = name;
		this.cache = cache;
	}
	
	
	public static void main(String[] args)
	{
		ICache cache = CacheManager.getInstance().createDefaultCache("mycache");
		cache.setCacheMaxSize(50);

		// Uses keys KEY-0 to KEY-99; adds rejected with DuplicateKeyException or
		// ExceedMaxCacheSizeException are printed and skipped.
		for (int i=0;i<100;i++)
		{
			ICacheObject<String> o = new DefaultCacheObject<String>("Data-"+i);
			
			try
			{
				cache.addObject("KEY-" + i, o);
			}
			catch (DuplicateKeyException e)
			{
				e.printStackTrace();
			}
			catch (ExceedMaxCacheSizeException e)
			{
				e.printStackTrace();
			}
		}
		
		for (int j=0;j<50;j++)
		{
			new Thread(new Test(cache, "T"+j)).start();
		}
		
		// substring(2,4) takes indexes 2 and 3, printing cd.
		System.out.println(
				"abcde".substring(2,4)
		);

		Hashtable tab = new Hashtable();
		tab.put("12", "12");
		tab.put("123", "123");
		tab.put("124", "124");
		tab.put("125", "126");
		
		Enumeration keys = tab.keys();
		// Removes a key during enumeration; the Enumeration from Hashtable.keys() is not
		// fail-fast, so no ConcurrentModificationException is expected.
		while (keys.hasMoreElements())
		{
		      try
		      {
		        String key = (String) keys.nextElement();
		        if ("12".equals(key))
		        {
		          tab.remove(key);
		        }
		      }
		      catch (Exception e)
		      {
		        e.printStackTrace();
		      }
		}
	}
	
	
	public void run()
	{
		for (int i=0;i<500;i++)
		{
			for (int j=0;j<100;j++)
			{
				
				// Picks a random index from 0 to 99, matching the keys added in main.
				int ii = (int)(0+100*Math.random());
				try
				{
					// Sleeps 0 to 99 ms so the threads' accesses interleave.
					Thread.sleep((long)(0+100*Math.random()));
				}
				catch (InterruptedException e1)
				{
					e1.printStackTrace();
				}
				try
				{
					ICacheObject o = cache.getObject("KEY-" + ii  );
					System.out.println(" Thread  " + name + " visit : object : " + o.getObject() + " its hit is : " + o.getHit()+"/"+o.getIntFreq()+"/"+o.getFrequency()+"/"+o.getBegin()+"/"+System.currentTimeMillis());
				}
				catch (ObjectNotFoundException e)
				{
					// A miss inserts a fresh object. Threads may race to add the same key, and any
					// exception this causes is printed.
					ICacheObject<String> oo = new DefaultCacheObject<String>("Data-"+ii);
					try
					{
						cache.addObject("KEY-"+ii, oo);
						System.out.println(" Thread  " + name + " visit : object : KEY-"+ii+" Failed. Add New. SIZE:"+cache.getCacheMaxSize()+" C-Size:"+cache.getCacheSize());
					}
					catch (Exception ee)
					{
						ee.printStackTrace(System.out);
						ee.printStackTrace();
						System.err.println("Error: "+ee.getMessage());
					}
				}
			}
		}
	}
}
