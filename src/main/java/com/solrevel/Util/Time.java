/*
 * Measures elapsed milliseconds between Start and Stop, optionally capped, and formats times as
 * minutes and seconds.
 */
package com.solrevel.Util;

/* Local timer methods */

public class Time {
	
	public Time(){}
	public Time(long max){_max = max;}
	
	long m_time = 0;
	long m_last_time = 0;
	long _max = 0;
	boolean _running = false;

	public void Start(){ 
		m_time = System.currentTimeMillis();
		_running = true;
	}
	public void Stop(){
		m_last_time = System.currentTimeMillis();
		_running = false;
	}
	
	public long getTime() { 
		if(_running)
			m_last_time = System.currentTimeMillis();
		// A _max of 0 means no cap; with _max 5000 and 7000 ms elapsed, 5000 is returned.
		return (_max == 0 ? (m_last_time - m_time) : Math.min(m_last_time - m_time,_max)); 
	}
	
	public String getTimeString() { return getTimeString(getTime()); }
	
	public static String getTimeString(long time){
		String strRes = "";
	
		// E.g. 125000 ms gives s=125 and m=2, so "02:05"; minutes keep growing past 59.
		long s = time/1000;
		long m = s/60;
		
		if(m < 10)	 strRes +=  "0"+m; 
		else         strRes += m;
		
		if((s%60) < 10) strRes += ":0"+(s%60); 
		else        	strRes += ":"+(s%60);
	
		
		return strRes;	
	}

}
