package cn.com.elrotor.cs.utils;

/**
 * A failure whose message is shown to the user.
 */
public class VocException extends Exception {
    private static final long serialVersionUID = 1L;

    public VocException(String message) {
        super(message);
    }
}
