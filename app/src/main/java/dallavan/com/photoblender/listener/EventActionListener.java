/*
 * Pairs each named sticker action with a positional click method whose default calls it. A menu
 * can then dispatch by item index while an implementer overrides only the named actions it
 * supports. Overriding a positional method instead breaks that link for its position. Every named
 * action defaults to doing nothing, so a position whose action isn't overridden does nothing.
 */
package dallavan.com.photoblender.listener;

/**
 * The nine sticker actions of MenuAdapter, by name and by position (first = rotate left, ...,
 * ninth = opacity). A position calls the action of the same rank; each action does nothing unless
 * overridden.
 */
public interface EventActionListener {
    default void onStickerRotateLeft() {
    }

    default void onStickerRotateRight() {
    }

    default void onStickerFlipVertical() {
    }

    default void onStickerFlipMirror() {
    }

    default void onStickerCenter() {
    }

    default void onStickerCopy() {
    }

    default void onStickerDuplicate() {
    }

    default void onStickerSizeReset() {
    }

    default void onOpacityMenu() {
    }

    default void onFirstItemClick() {
        onStickerRotateLeft();
    }

    default void onSecondItemClick() {
        onStickerRotateRight();
    }

    default void onThirdItemClick() {
        onStickerFlipVertical();
    }

    default void onFourthItemClick() {
        onStickerFlipMirror();
    }

    default void onFifthItemClick() {
        onStickerCenter();
    }

    default void onSixthItemClick() {
        onStickerCopy();
    }

    default void onSeventhItemClick() {
        onStickerDuplicate();
    }

    default void onEighthItemClick() {
        onStickerSizeReset();
    }

    default void onNinthItemClick() {
        onOpacityMenu();
    }
}
