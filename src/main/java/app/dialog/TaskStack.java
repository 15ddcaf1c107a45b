/*
 * Collects e_2 objects in push order, and finishAll calls i() on each one from the first pushed to
 * the last, then empties the stack.
 */
package app.dialog;

import com.alipay.sdk.m.c0.e_2;

import java.util.Stack;

public class TaskStack {
  public Stack<e_2> actions = new Stack<e_2>();

  public void finishAll() {
    if (isEmpty()) {
      return;
    }
    for (e_2 action : actions) {
      action.i();
    }
    actions.clear();
  }

  public void push(e_2 action) {
    actions.push(action);
  }

  public boolean isEmpty() {
    return actions.isEmpty();
  }

  public e_2 pop() {
    return actions.pop();
  }
}
