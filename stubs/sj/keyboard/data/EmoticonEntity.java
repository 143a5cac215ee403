// Stand-in for XhsEmoticonsKeyboard (sj.keyboard, not served): one emoticon, with the text it inserts.
package sj.keyboard.data;

public class EmoticonEntity {
    private final String content;

    public EmoticonEntity(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
