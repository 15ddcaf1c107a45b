/*
 * Rate-limits an action: isThrottled lets one call through per intervalMillis (2000 by default)
 * and returns true for calls in between.
 */
package app.platform;

public class Throttle {
    public long lastTime =0;
    public long intervalMillis = 2000;
    public Throttle(){

    }
    public Throttle(long intervalMillis){
        this.intervalMillis = intervalMillis;
    }
    public boolean isThrottled(){
        long now = System.currentTimeMillis();
        if (now - lastTime < intervalMillis){
            return true;
        } else {
            lastTime = now;
            return false;
        }
    }
}
