/*
 * Step contract: goNextStep moves to an index; complete finishes the flow.
 */
package com.elvelin.yhj.interfaces;

/**
 *  返回步骤与下一步约定
 */
public interface NextStep {

    void goNextStep(int index);

    void complete();

}
