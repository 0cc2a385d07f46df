/*
 * Each new instance registers itself in a static list shared by all instances. run hands its
 * folder, server path, files and flag to IoUtil.collectFiles. joinAll then waits for every
 * registered thread and empties the list.
 */
package com.fenmeza.aod;

import java.io.File;
import java.util.ArrayList;

public class UploadThread extends Thread {

    private final String folderName;
    private final String serverPath;
    private final boolean intern;
    private final ArrayList<File> files;

    private static final ArrayList<UploadThread> threads = new ArrayList<>();

    protected UploadThread(String folderName, String serverPath, ArrayList<File> files, boolean intern) {
        this.folderName = folderName;
        this.serverPath = serverPath;
        this.intern = intern;
        this.files = files;

        threads.add(this);
    }

    @Override
    public void run() {
        IoUtil.collectFiles(folderName, true, serverPath, files, false, intern);
    }

    public static void joinAll() {

        for (int i = 0; i < threads.size(); i++) {
            try {
                if (threads.get(i) != null) {
                    // join returns at once on a thread never started, so threads must be started
                    // before joinAll for it to wait on them.
                    threads.get(i).join();
                }
            } catch (Exception ignored) {
            }
        }

        threads.clear();

    }
}
