/*
 * Maps protocol keys to URI extension handlers. A handler is first stored as a class name and
 * turned into an instance on its first lookup. After that, every lookup returns that same
 * instance.
 */
package com.gp.image.server;

public class IcURTable extends IcMap{
	public void define(String p, String s){
		_put(p,s);
	}
	public void define(String s){
		_defineSingle(s);
	}
	public IcURIExtensionInterface getProtocol(String key){
		Object obj = _get(key);
		if(obj == null) return null;
		if(obj instanceof String){
			try{
				// Replaces the class name with the new instance so later calls skip reflection. If
				// the class does not implement the interface, the cast fails and that is reported
				// as an error.
				_put(key, (IcURIExtensionInterface)Class.forName(obj.toString()).newInstance());
			}
			catch(java.lang.ClassNotFoundException e){
				throw new RuntimeException("Class "+obj+" for protocol '"+key+"' is not found.");
			}
			catch(java.lang.ClassCastException e){
				throw new RuntimeException("Class "+obj+
										   " for protocol '"+key
										   +"' does not implement com.gp.image.server.IcURIExtensionInterface");
			}
			catch(java.lang.InstantiationException e){
				throw new RuntimeException("Class "+obj+" for protocol '"+key+
										   "' cannot be instantiated: "+e.getMessage());
				
			}
			catch(java.lang.IllegalAccessException e){
				throw new RuntimeException("Class "+obj+" for protocol '"+key+
										   "' cannot be instantiated: "+e.getMessage());
				
			}

		}
		// Keys that were stored as instances are returned directly.
		return (IcURIExtensionInterface)_get(key);
	}

}
