/*
 * Holds the stream URL and the two callbacks that ICometClient.prepare copies.
 */
package com.quarebex.jinmi.ui.pushService;

public class ICometConf {
	public String url;
	
	public void setUrl(String url){
		this.url = url;
	}
	
	public String getUrl(){
		return this.url;
	}
	
	public ICometCallback iCometCallback;
	public IConnCallback iConnCallback;
}
