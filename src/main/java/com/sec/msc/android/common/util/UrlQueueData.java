/*
 * Keeps an ordered queue of URL strings plus a per-URL retry count. insert adds a URL at the head
 * and insertLastPosition adds it at the tail; both first remove any earlier copy, so a URL is
 * queued once, and both reset its count to zero. getData takes the head, and insertAgain sends a
 * URL back to the tail until its count passes the limit. Methods that touch both collections lock
 * the list first and then the map, always in that order.
 */
package com.sec.msc.android.common.util;

import java.util.ArrayList;
import java.util.HashMap;

public class UrlQueueData {

	/**
	 * Retry limit used by insertAgain: a URL is dropped once its count is already above this
	 * value.
	 */
	private static final int maxCount = 10;
    private ArrayList<String> urlQueue;
    /**
     * Number of insertAgain calls counted for each URL since it was last inserted; getData does
     * not remove the entry.
     */
    private HashMap<String, Integer> urlSearchCount;
    
    
    public UrlQueueData() {
    	this.urlQueue = new ArrayList<String>();
    	this.urlSearchCount = new HashMap<String, Integer>();
    	synchronized (this.urlQueue) {
        	
        	synchronized (this.urlSearchCount) {    		
        		
        		this.urlQueue.clear();
        		this.urlSearchCount.clear();
			}
		}
    	    	
    }
    
    public void clear() {
    	synchronized (this.urlQueue) {
    		synchronized (this.urlSearchCount) {
    			this.urlQueue.clear();
    			this.urlSearchCount.clear();
    		}
    	}
    }
    
	public void insert(String url) {
		synchronized (this.urlQueue) {
			synchronized (this.urlSearchCount) {
				// ArrayList.remove(Object) drops only the first match, so the URL is removed
				// before it is re-added to keep one copy.
				if(this.urlQueue.contains(url)){
					this.urlQueue.remove(url);
					this.urlQueue.add(0, url);					
				} else {
					this.urlQueue.add(0, url);
				}
				this.urlSearchCount.put(url, 0);				
			}
		}
	}	
	
	public void insertLastPosition(String url) {
		synchronized (this.urlQueue) {
			synchronized (this.urlSearchCount) {					
				if(this.urlQueue.contains(url)){
					this.urlQueue.remove(url);
					this.urlQueue.add(url);					
				} else {
					this.urlQueue.add(url);
				}
				this.urlSearchCount.put(url, 0);			
			}
		}
	}
	
	/**
	 * A URL that starts at count 0 is moved to the tail 11 times (count 1 to 11), and is removed
	 * from both collections on the 12th call because 11 > 10.
	 */
	public void insertAgain(String url) {
		
		synchronized (this.urlQueue) {	
			synchronized (this.urlSearchCount) {
			
				if(this.urlSearchCount.containsKey(url)) {

					int count = this.urlSearchCount.get(url); 

					if(count > maxCount) {
						this.urlQueue.remove(url);
						this.urlSearchCount.remove(url);
						return;
					} else {
						count++;
						this.urlSearchCount.put(url, count);
					}
				}
				
				// Only a URL that is still queued is moved. A URL already taken by getData only
				// has its count raised here and is not re-added.
				if(this.urlQueue.contains(url)) {
					this.urlQueue.remove(url);
					this.urlQueue.add(url);
				}				
				
			}
		}
	}
		
	public void delete(String url) {
		synchronized (this.urlQueue) {
			synchronized (this.urlSearchCount) {
				if(this.urlQueue.contains(url)){
					this.urlQueue.remove(url);
					this.urlSearchCount.remove(url);
				}
			}
		}
	}
	
	/**
	 * Removes and returns the head URL, or null on an empty queue; its retry count is kept.
	 */
	public String getData() {
		
    	String url = null;
    	synchronized (this.urlQueue) {
    		synchronized (this.urlSearchCount) {
    			if(this.urlQueue.isEmpty()) {
    				return null;
    			} else {
    				url = this.urlQueue.remove(0);
    			}    		
    		}
		}  	
    	return url;
	}
	
	public void delUrlSearchCount(String url) {
    	// Locks only the map, so this never waits on the list lock.
    	synchronized (this.urlSearchCount) {
    		this.urlSearchCount.remove(url);
		}
	}	
	
	public boolean isNotEmpty() {
		synchronized (this.urlQueue) {
			synchronized (this.urlSearchCount) {		
				if(this.urlQueue.isEmpty())
					return false;
				else
					return true;			
			}		
		}
	}
}
