/*
 * A single no-argument hook that returns nothing, so the implementer fetches and shows the next
 * batch itself.
 */
package com.torvenex.house2014.http;

/**
 * 实现这个接口，滑动到底部时加载更多
 *
 */
public interface LoadMoreInterface {
	
	public void loadMore(); 
}
