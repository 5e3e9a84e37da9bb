/*
 * Routes in-process messages, keyed by an Integer code, to registered MessageObserver instances
 * held in a Guava multimap. All three operations synchronize on the instance. sendMessage calls
 * each observer's update on the caller's thread in registration order, passing this service as the
 * Observable.
 */
package com.quavora.z1.core.message;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.quavora.z1.core.base.ManagerService;

import java.util.Collection;
import java.util.Iterator;
import java.util.Observable;

import org.springframework.stereotype.Service;

@Service
public class MessageServiceImpl extends Observable implements ManagerService {
    @Override
    public void init() {

    }

    @Override
    public void unInit(){

    }

    /**
     * Built in the constructor. A code may map to many observers, and regedit keeps each observer
     * at most once per code, compared by equals.
     */
    private Multimap<Integer,MessageObserver> objc;
    public MessageServiceImpl(){
        objc = ArrayListMultimap.create();
    }

    public synchronized void sendMessage(Integer wmMessage,Object msgContent){
        if(objc.containsKey(wmMessage)){
            Collection<MessageObserver> objs = objc.get(wmMessage);
            for(MessageObserver obj : objs){
                obj.update(this, msgContent);
            }
        }

    }
    public synchronized void regedit(Integer wmMessage,MessageObserver obj){
        // For a new code this put already stores obj, so the scan below finds it and it is not
        // added a second time.
        if(!objc.containsKey(wmMessage)){
            objc.put(wmMessage , obj);
        }
        Boolean exists = false;
        for(Iterator<MessageObserver> it = objc.get(wmMessage).iterator();it.hasNext();){
            MessageObserver x = it.next();
            if(x.equals(obj)){
                exists = true;
            }
        }
        if(exists == false){
            // The multimap's get returns a live view, so adding to it registers the observer under
            // that code.
            objc.get(wmMessage).add(obj);
        }
    }

    public synchronized void unRegedit(Object obj){
        // Scans every code and removes each observer equal to obj, so one call unregisters it
        // everywhere; the iterator's remove writes through to the multimap.
        for(Iterator<MessageObserver> it = objc.values().iterator();it.hasNext();){
            MessageObserver x = it.next();
            if(x.equals(obj)){
                it.remove();
            }
        }
    }
}
