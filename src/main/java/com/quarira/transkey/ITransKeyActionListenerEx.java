/*
 * Callback that receives the current length of the typed input.
 */
package com.quarira.transkey;

public interface ITransKeyActionListenerEx {
    void input(int inputLength);
}
