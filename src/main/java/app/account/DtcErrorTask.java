/*
 * Reports a failed clear (mode 0) or a failed scan (any other mode) on the fault-code screen: it
 * stops the loading state, re-enables the matching button and shows the exception message.
 */
package app.account;

public final class DtcErrorTask implements Runnable {
    public final int mode;
    public final DtcFragment fragment;
    public final Exception error;

    public DtcErrorTask(DtcFragment fragment, Exception error, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.error = error;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0 :
                // The task is posted, so it may run after the fragment is detached. In that case
                // it does nothing.
                if (fragment.isAdded()) {
                    fragment.setLoading(false);
                    fragment.clearAllButton.setEnabled(true);
                    fragment.showError("خطا در پاک کردن: " + error.getMessage());
                }
                break;

            default :
                if (fragment.isAdded()) {
                    fragment.setLoading(false);
                    fragment.startButton.setEnabled(true);
                    fragment.showError("خطا در اسکن: " + error.getMessage());
                }
                break;
        }
    }
}
