package viva.ch.fragment.article;

/**
 * WebPage state
 *
 */
public  interface WebPageInterface {
    // normal
    public static final int PAGE_STATE_DEFAULT = 1;
    // begin load
    public static final int PAGE_STATE_LOADING = 2;
    // load succ
    public static final int PAGE_STATE_FINISH = 3;
    // load fail
    public static final int PAGE_STATE_ERROR = 4;
}
