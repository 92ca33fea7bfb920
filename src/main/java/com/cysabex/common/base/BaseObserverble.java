/*
 * Observable that keeps its own observer list; notifyObservers calls each observer with a null
 * argument and ignores Observable's changed flag.
 */
package com.cysabex.common.base;

import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class BaseObserverble extends Observable {
	private List<Observer> list = new LinkedList<Observer>();
	@Override
	public void addObserver(Observer watcher) {
		list.add(watcher);
	}
	
	public void removeObserver(Observer watcher){
		list.remove(watcher);
	}

	@Override
	public void notifyObservers() {
		if(list.size()==0||list==null){
			return;
		}
		// Iterates over a copy, so observers may add or remove themselves during notification.
		for(Observer observer:new LinkedList<Observer>(list)){
			observer.update(this, null);
		}
	}

}
