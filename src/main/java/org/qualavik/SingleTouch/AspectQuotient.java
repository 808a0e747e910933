package org.qualavik.SingleTouch;

import java.util.Observable;

public class AspectQuotient extends Observable {
}
