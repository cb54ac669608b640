package net;

/**
 * Answer of a two-button dialog: Confirm for the positive button, Cancel for the negative one.
 */
public interface DialogCallBack {
    void Confirm();

    void Cancel();
}
