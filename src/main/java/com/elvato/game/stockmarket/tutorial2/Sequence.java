package com.elvato.game.stockmarket.tutorial2;

import android.graphics.Canvas;

import com.elvato.collections.ObjectLinkedList;
import com.elvato.game.stockmarket.tutorial.HandGestureStep;
import com.elvato.game.stockmarket.tutorial.TutorialStep;

public class Sequence {
	private TutorialStep current;
	private ObjectLinkedList steps;
	private int index;
	
	public Sequence() {
		steps = new ObjectLinkedList();
		// -1 means not started. The first advance loads step 0.
		index = -1;
	}
	
	public void draw(Canvas canvas) {
		if (current != null) {
			current.draw(canvas);
		}
	}
	
	/**
	 * @return false once the sequence has no more steps to run
	 */
	public boolean advance() {
		// Once index passes the last step, every call returns false.
		if (index >= steps.size()) {
			return false;
		} else {
			if (index < 0) {
				index = 0;
				current = (TutorialStep) steps.get(index);
			}
			if (current == null) {
				return false;
			} else {
				// A step that reports false from advance is finished, so move on to the next.
				if (!current.advance()) {
					index++;
					TutorialStep nextStep = (TutorialStep) steps.get(index);
					// When there is no next step, current stays the finished step, so draw keeps
					// showing it.
					if (nextStep == null) {
						return false;
					} else {
						// a following hand gesture continues from where the previous one stopped
						if (nextStep instanceof HandGestureStep
								&& current instanceof HandGestureStep) {
							((HandGestureStep) nextStep).start(
									((HandGestureStep) current).getPosition(),
									((HandGestureStep) current).getState());
						}
						current = nextStep;
						
						return true;
					}
				}
				
				return true;
			}
		}
	}
	
	/**
	 * Add a {@link TutorialStep} to the end of this sequence
	 * 
	 * @param step
	 *            the step to append
	 * @return whether the step was appended
	 */
	public boolean add(TutorialStep step) {
		return steps.add(step);
	}
}
