package my.com.pririvo.ecoupon.parking.model.beans;

/**
 * Greeting answered by the test module; nothing reads its content.
 */
public class Hello {
}
