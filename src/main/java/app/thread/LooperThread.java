package app.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a Looper on its own thread. The handler is created on that thread, so messages posted to it
 * run here.
 */
public abstract class LooperThread<H extends Handler> extends Thread {

    public H handler;
    public final Object lock = new Object(); // синхронизируемый монитор
    public volatile boolean ready = false;   // состояние Thread

    public LooperThread(String name) {
        super(name);
    }

    @Override
    public void run() {
        Looper.prepare(); // очередь сообщений для этого трэда
        // This is set before ready, so a woken waiter never reads a null handler.
        handler = createHandler(); // коллбэк-handler для трэда
        // Runs on this thread before any waiter is released.
        onPrepared(); // хук после создания handler
        synchronized (lock) {
            ready = true; // трэд готов
            lock.notifyAll(); // уведомляем все ожидающие мониторы
        }
        Looper.loop(); // блокирующий рантайм выполнения, пока не вызовем quitSafely/quit
        // Runs on this thread only after the loop has been quit.
        onExit(); // вызывается по завершению цикла сообщений
        synchronized (lock) {
            ready = false;
        }
    }

    public void onPrepared(){
        // do nothing
    }

    public void onExit(){
    }

    public abstract H createHandler();

    public H getHandler() {
        return handler;
    }

    public H startAndGetHandler(){
        if(!ready){
            super.start();
            waitUntilReady();
        }
        return handler;
    }

    public void quit() {
        handler.removeCallbacksAndMessages(null);
        handler.getLooper().quit();
    }

    public void waitUntilReady() {
        synchronized (lock) {
            // The flag is rechecked in a loop, so a spurious wakeup keeps waiting.
            while (!ready) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.getMessage();
                }
            }
        }
    }
}
