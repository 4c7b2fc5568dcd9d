/*
 * Abstract ValueAnimator update listener; subclasses must supply onAnimationUpdate.
 */
package zui.widget;

import android.animation.ValueAnimator;

abstract class AnimatorUpdateStub implements ValueAnimator.AnimatorUpdateListener {

}
