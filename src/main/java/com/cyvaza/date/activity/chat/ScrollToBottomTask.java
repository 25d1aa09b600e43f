package com.cyvaza.date.activity.chat;

class ScrollToBottomTask implements Runnable {
    final Chat chat;

    ScrollToBottomTask(Chat chat) {
        this.chat = chat;
    }

    /**
     * An empty adapter passes -1 here.
     */
    @Override
    public void run() {
        // Select the last row so it will scroll into view...
        chat.listView.setSelection(chat.listView.getAdapter().getCount() - 1);
    }
}
