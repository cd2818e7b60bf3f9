package com.welvitro.servicev.view.virt.log.table;

import com.eviware.soapui.support.UISupport;

import java.awt.event.ActionEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Pauses and resumes the transaction log. While paused the table model queues new rows; resuming
 * wakes the model's drain task, which waits on the same flag, so the queued rows come in.
 */
public class PauseButtonAction extends AbstractAction {
    private static final String PAUSE_DESCRIPTION = "Pause the transaction log";
    private static final String RESUME_DESCRIPTION = "Resume the transaction log";

    private final AtomicBoolean transactionLogPaused;

    public PauseButtonAction(AtomicBoolean transactionLogPaused) {
        super("");
        this.transactionLogPaused = transactionLogPaused;
        updateLook();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        synchronized (transactionLogPaused) {
            boolean paused = !transactionLogPaused.get();
            transactionLogPaused.set(paused);
            if (!paused) {
                transactionLogPaused.notifyAll();
            }
        }
        updateLook();
    }

    private void updateLook() {
        boolean paused = transactionLogPaused.get();
        putValue(Action.SHORT_DESCRIPTION, paused ? RESUME_DESCRIPTION : PAUSE_DESCRIPTION);
        putValue(Action.SMALL_ICON, UISupport.createImageIcon(paused ? "/run.png" : "/pause.png"));
    }
}
