package my.com.pririvo.test;

import java.util.ArrayList;
import java.util.List;

/**
 * Run a task in several threads
 *
 */
public class ThreadRunner{
    
    private List<Thread> list;
    
    /**
     * 
     * @param task The task this thread runner execute
     * @param threadCount The number of thread this thread runner execute 'task' 
     */
    public ThreadRunner(Task task, int threadCount){
        // Capacity only; threads are added by setTask, and calling setTask again appends more
        // threads rather than replacing them.
        list = new ArrayList<Thread>(threadCount);
        setTask(task, threadCount);
    }
    
    public void setTask(Task task, int threadCount){
        for(int i = 0; i < threadCount; i++){
            list.add(newTaskThread(task));
        }
    }
    
    /**
     * Each thread can be started only once; a second call to start throws
     * IllegalThreadStateException.
     */
    public void start(){
        for(Thread thread : list){
            thread.start();
        }
    }
    
    private Thread newTaskThread(final Task task){
        return new Thread(){
            @Override
            public void run(){
                // Passes the running thread itself so the task can tell its copies apart.
                task.doTask(this);
            }
        };
    }
    
    public static interface Task{
        public void doTask(Thread currentThread);
    }
}
