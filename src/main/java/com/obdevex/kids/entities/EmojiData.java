package com.obdevex.kids.entities;

import io.github.rockerhieu.emojicon.emoji.Emojicon;
import io.github.rockerhieu.emojicon.emoji.People;

/**
 * The emoji offered by the chat's emoji pages, 20 a page.
 */
public class EmojiData {
    public static final Emojicon[] DATA = People.DATA;
}
