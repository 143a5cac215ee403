// Stand-in for XhsEmoticonsKeyboard (sj.keyboard, not served): told when an emoticon (or the delete key) is clicked.
package sj.keyboard.interfaces;

public interface EmoticonClickListener {
    void onEmoticonClick(Object o, int actionType, boolean isDelBtn);
}
