package com.sg.welleza.api.util;

/**
 * 지정된 시간 동안 sleep 하는 thread
 * @see Thread
 * */
public class Randomizer extends Thread{

    private int sleepMillis;
    
    public Randomizer( int sleepMillis ){
        this.sleepMillis = sleepMillis;
    }
    
    public final void run(){
        try{
            Thread.sleep( sleepMillis );
        }catch(InterruptedException ex){
        }
    }
}
