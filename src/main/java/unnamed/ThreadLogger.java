/*
 * Formats the current thread's name together with a message into one string.
 */
package unnamed;

public class ThreadLogger {
    public static void logThreadContent(String message){
        String threadInfo = "Thread name is：" + Thread.currentThread().getName() + "\nContent is：" + message;
    }
}
