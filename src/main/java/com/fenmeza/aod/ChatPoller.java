/*
 * Polls the chat server about once a second on a background thread and appends each message not
 * already shown to the Multiplayer_Chat screen; typed messages are sent on short-lived threads.
 * Each poll first clears the shown history and the chat text when AppState's company id has
 * changed. It then asks for either the shared "Alle" chat, when AppState reports active, or the
 * company's chat, splits the reply at "##-##" and breaks up long words. Each new line is handed to
 * the UI through AppState's idle flag: the poller waits until the flag is true, stores the text as
 * pending, clears the flag and posts appendRunnable, so no further line is posted until the flag
 * is set true again.
 */
package com.fenmeza.aod;

import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ChatPoller extends Thread {
    /**
     * The constructor is private and only restart() calls start(), so polling begins with the
     * first restart() call.
     */
    private static ChatPoller instance = new ChatPoller(); // single running instance
    public static ChatPoller getInstance() {
        return instance;
    }
    /**
     * Static, so it survives restart(). It is cleared only when the company changes.
     */
    private static final ArrayList<String> recentMessages = new ArrayList<String>();
    /**
     * This is the company id whose chat is currently shown. A poll that finds a different id in
     * AppState resets the history and the chat text.
     */
    private String currentChat = "";
    private int pollCount = 0;
    /**
     * Interrupts the shared instance and waits up to 500 ms for it to end. The finally block
     * creates and starts a new poller in every case, even when the join throws.
     */
    public void restart() {
        System.out.println("test");
        try {
            instance.interruptThread();
            instance.join(500);
        } catch (Exception e) { }
        finally { instance = new ChatPoller(); instance.start(); }
    }
    /**
     * This interrupts the static instance, not necessarily the object it is called on.
     */
    private void interruptThread() { instance.interrupt(); }


    private ChatPoller() {
    }
    @Override
    public void run() {
        // The loop ends when this flag is set, or when an InterruptedException arrives during one
        // of the sleeps below.
        while(!isInterrupted()) {
            try {
                // check for new messages
                if(!AppState.getInstance().getCompanyId().equals(currentChat)) { currentChat = AppState.getInstance().getCompanyId(); recentMessages.clear(); Multiplayer_Chat.getInstance().setChatText(""); }
                // The user name is always sent as the last field. Because sendAndReadLine is
                // synchronized, this request and its reply cannot interleave with other threads'
                // traffic.
                String messages = AppState.getInstance().isActive() ?
                            IoUtil.sendAndReadLine("aktuellerChat##-##Alle##-##" + AppState.getInstance().getUserName())
                            : IoUtil.sendAndReadLine("aktuellerChat##-##" + AppState.getInstance().getCompanyId() + "##-##" + AppState.getInstance().getUserName());
                ArrayList<String> messageList = ApiClient.split(messages, "##-##");
                // If the reply splits into no parts, the placeholder text replaces the whole chat
                // view.
                if(messageList.isEmpty()) {
                	Multiplayer_Chat.getInstance().setChatText(Multiplayer_Chat.getInstance().getString(R.string.oeffentlicherChatDesBetriebs));
                }
                else {
                    // break messages up into words
                    for(int i = 0; i < messageList.size(); ++i) {
                        // "##apostroph##" markers become apostrophes before the text is split into
                        // words and compared.
                        String messageText = messageList.get(i).replace("##apostroph##", "'");
                        ArrayList<String> words = ApiClient.split(messageText, " ");
                        for(String word : words) {
                            if(word.length() > 28) {
                                String newMessageText = "";
                                int beginIndex = 0, endIndex = 0;
                                // Splits the word into 28-character chunks separated by spaces.
                                // For a 60-character word, the loop adds 0–28 and 28–56, stops at
                                // 84, and the tail adds 56–60, giving three chunks. A word of
                                // exactly 56 characters gives two chunks.
                                for(endIndex = 28; endIndex < word.length(); endIndex += 28) {
                                    newMessageText += (word.substring(beginIndex, endIndex) + " " );
                                    beginIndex = endIndex;
                                }
                                newMessageText += word.substring(beginIndex);
                                // String.replace changes every occurrence of the long word in the
                                // message, not just the current one.
                                messageText = messageText.replace(word, newMessageText);
                            }
                        }
                        // The leading newline puts each message on its own line. The same string
                        // is the key checked against recentMessages, so identical message texts
                        // are shown only once.
                        String text = "\n" + messageText;
                        if(recentMessages.indexOf(text) < 0) {
                            // This busy-waits in 1 ms steps. Using Thread.sleep lets an interrupt
                            // end the poller through the InterruptedException handler.
                            while(!AppState.getInstance().getIdle().get()) { Thread.sleep(1); } // wait until the ui thread is ready
                            Multiplayer_Chat.getInstance().setPendingText(text);
                            // The flag is cleared before posting, so the next message waits at the
                            // loop above until the UI side sets it true again.
                            AppState.getInstance().getIdle().set(false);
                            Multiplayer_Chat.getInstance().runOnUiThread(Multiplayer_Chat.getInstance().appendRunnable);
                            recentMessages.add(text);
                        }
                    }
                }
            } catch (InterruptedException e) {
                break; // restart() or the host ended this poller while it waited for the UI thread
            } catch (Exception e) {
                // An IOException means the request failed even after sendAndReadLine's reconnect
                // and resend, so the chat shows the no-connection text. Any other exception is
                // logged under IoUtil's logger name.
                if(e instanceof IOException) {
                	Multiplayer_Chat.getInstance().setChatText(Multiplayer_Chat.getInstance().getString(R.string.keineVerbindungZurDatenbank));
                } else {
				Logger.getLogger(IoUtil.class.getName()).log(Level.SEVERE, null, e);
                }
			}
            try {
                // The pause between polls. An interrupt here ends the loop.
                Thread.sleep(1000);
            } catch(InterruptedException e) { break; }
        }
    }


    // sends the message text in the text view to the chat
    public static void sendFromView(TextView textbox) {
        String message = textbox.getText().toString();
        // Empty text is not sent, but the box is cleared either way. The send itself runs on its
        // own thread, so this call returns at once.
        if(message.length() > 0) {
            sendChatMessage(message);
        }
        textbox.setText("");
    }


    /**
     * Retries only after an IOException, with a pause computed as twice the previous one minus 200
     * ms: 2000, 3800, 7400, 14600, 29000, then 57800. After the sixth failed attempt the pause
     * reaches 57800, which is not below 50000, so the loop ends and the message is dropped.
     */
    public static void sendChatMessage(final String message) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AtomicInteger sleepTimeMs = new AtomicInteger(1100);
                AtomicBoolean once = new AtomicBoolean(false);
                while(!once.get() && sleepTimeMs.get() < 50000) {
                    try {
                        if(AppState.getInstance().isActive()) {

                            IoUtil.sendLine("chat" + AppState.getInstance().getUserName() + ": " + message + "####Alle");
                        }
                        else {
                            IoUtil.sendLine("chat" + AppState.getInstance().getUserName() + ": " + message + "####" + AppState.getInstance().getCompanyId());
                        }
                        // This is set only after sendLine returns without throwing, which includes
                        // sendLine's own single reconnect and resend.
                        once.set(true);
                    } catch(Exception e) {
                        // only I/O failures are retried
                        if(!(e instanceof IOException)) { throw (RuntimeException) e; }
                        try {
                            sleepTimeMs.set(2 * sleepTimeMs.get() - 200);
                            Thread.sleep(sleepTimeMs.get());
                        } catch(InterruptedException ex) { }
                    }
                }
            }
        }).start();
    }
}
