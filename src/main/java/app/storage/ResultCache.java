/*
 * Holds, per session, a map from group or inquiry id to a counter inside a concurrent outer map,
 * plus a running sequence number. getOrCreate stores a fresh counter, find looks one up, and
 * removeEntries prunes a subscriber's entries and drops emptied groups and sessions.
 */
package app.storage;

import core.BaseInterceptor;

import app.network.ProcessorConfig;
import app.network.Response2;
import app.network.ResultCounter;
import app.network.SubscriptionEntry;
import app.network.TaskCounter;

import app.chart2.Subscriber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ResultCache extends BaseInterceptor{
    public final ConcurrentHashMap<String, Map<String, ResultCounter>> sessions=new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Integer, TaskCounter> groups = new ConcurrentHashMap<>();
    @Override
    public void setConfig(ProcessorConfig config) {

    }

    public int counter=0;
    /**
     * Returns the current value, then increments it, so the first call yields 0 and the second 1.
     */
    public int nextSequence(){
        return counter++;
    }



    // Drops the subscriber's entries and returns how many inactive entries remain
    public int removeEntries(String session, String group, Subscriber subscriber) {
        TaskCounter counter=find(session,group);
        int count=0;
        if(counter==null){
            return 0;
        }
        // Keeps every entry whose payload is not this exact subscriber object (compared by
        // reference, not equals). The counter's own list is then cleared and refilled, so the same
        // list object is kept.
        List<SubscriptionEntry> tasks= new ArrayList<>();
        for(SubscriptionEntry task: counter.getTasks()){
            if(task.getPayload()!=subscriber){
                tasks.add(task);
            }
        }
        counter.getTasks().clear();
        counter.getTasks().addAll(tasks);
        counter.getTasks().size();
        for(SubscriptionEntry task: counter.getTasks()){
            if(!task.isActive()){
                count++;
            }
        }
        // Once the counter holds no entries, its group is removed from the session map, and the
        // session goes too when that leaves its map empty.
        if(counter.getTasks().size()==0){
            if(sessions.containsKey(session)){
                Map<String, ResultCounter> mps=sessions.get(session);
                if(mps.containsKey(group)){
                    ResultCounter resultCounter=mps.get(group);
                    mps.remove(group);
                }
            }
            if(sessions.get(session)!=null&&sessions.get(session).size()==0){
                sessions.remove(session);
            }
        }
        return count;
    }



    public ResultCounter find(String session, String group){
        if(sessions.containsKey(session)){
            Map<String, ResultCounter> ws=sessions.get(session);
            if(ws.containsKey(group)){
                return ws.get(group);
            }
        }

        return null;
    }

    /**
     * Always builds a new counter labelled with the session and stores it under inquiryId,
     * replacing any counter already there; the session's map is created on first use.
     */
    public ResultCounter getOrCreate(String session,String inquiryId,Response2 response){
        sessions.computeIfAbsent(session, k -> new HashMap<>());
        ResultCounter counter=new ResultCounter(null,response);
        counter.setLabel(session);
        if(sessions.get(session)!=null){
            sessions.get(session).put(inquiryId,counter);
        }

        return sessions.get(session).get(inquiryId);
    }
}
