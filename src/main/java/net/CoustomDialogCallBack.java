package net;

/**
 * Answer of a list dialog: OnItem with the chosen text, or Cancel.
 */
public interface CoustomDialogCallBack {
    void OnItem(String content);

    void Cancel();
}
