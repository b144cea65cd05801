/*
 * Shows a "Please wait..." form whose gauge is stepped by a background thread, started in the
 * constructor, about every 333 ms until stop is called.
 */
package ObroTec;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

public class ProgressForm extends Form implements Runnable {
    /**
     * Volatile so that the flag set by stop from another thread is seen by the loop in run.
     */
    volatile boolean stopped;
    Gauge gauge;
    Thread thread;
    
    public ProgressForm(String label){
        super("Please wait...");
        stopped = false;
        try{
            thread = new Thread(this);
            thread.setPriority(Thread.MAX_PRIORITY);
            gauge = new Gauge(label, false, 10, 1);
            this.append(gauge);
            thread.start();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
        
    public void stop(){
        stopped = true;
    }
    
    public void run(){
        int value = gauge.getValue();
        try{
            while(! stopped){
                gauge.setValue(value++);
                Thread.yield();
                Thread.sleep(333);
                // The gauge shows 1 through 10, then value passes the maximum of 10 and the cycle
                // restarts at 0.
                if(value > gauge.getMaxValue()) value = 0;
            }
        }catch(InterruptedException ie){
            ie.printStackTrace();// should never happen. Unless the thread is interrupted for some reason.
        }
    }
}
