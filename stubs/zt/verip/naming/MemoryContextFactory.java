/*
 * In this stub every context shares one static name map, so bind silently replaces an existing
 * name, unlike JNDI's bind, which throws NameAlreadyBoundException.
 */
package zt.verip.naming;

import java.util.Hashtable;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

/**
 * Stand-in for an app server's naming service: one in-memory name space shared by every
 * context it gives, with bind and lookup.
 */
public class MemoryContextFactory implements InitialContextFactory {
	private static final ConcurrentHashMap<String, Object> names = new ConcurrentHashMap<String, Object>();

	public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
		return new MemoryContext(environment);
	}

	static class MemoryContext extends InitialContext {
		private Hashtable<Object, Object> env = new Hashtable<Object, Object>();

		MemoryContext(Hashtable<?, ?> environment) throws NamingException {
			super(true);
			if (environment != null) {
				env.putAll(environment);
			}
		}

		public Object lookup(String name) throws NamingException {
			Object o = names.get(name);
			if (o == null) {
				throw new NameNotFoundException(name);
			}
			return o;
		}

		public void bind(String name, Object o) throws NamingException {
			names.put(name, o);
		}

		public Hashtable<?, ?> getEnvironment() {
			return env;
		}
	}
}
