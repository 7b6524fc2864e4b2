/*
 * Wraps a native objective monitor that is reached through the address in swigCPtr, and forwards
 * every query and search callback to mainJNI along with that address. The public constructor
 * creates the native object and makes this wrapper its owner. delete frees that object at most
 * once, zeroes the address and then lets SearchMonitor release its own part. swigRelease hands
 * ownership to the caller and leaves the native object alive.
 */
package com.google.ortools.constraintsolver;

/**
* An ObjectiveMonitor is a SearchMonitor which is used to look for better solutions.
*/
public class ObjectiveMonitor extends SearchMonitor {
  private transient long swigCPtr;

  protected ObjectiveMonitor(long cPtr, boolean cMemoryOwn) {
      // SearchMonitor receives the address converted by ObjectiveMonitor_SWIGUpcast, while this
      // class keeps the unconverted one, so each layer holds its own view of the same native
      // object.
      super(mainJNI.ObjectiveMonitor_SWIGUpcast(cPtr), cMemoryOwn);
      swigCPtr = cPtr;
  }

  protected static long getCPtr(ObjectiveMonitor obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(ObjectiveMonitor obj) {
      long ptr = 0;
      if (obj != null) {
          // A wrapper that does not own its native object has nothing to transfer, so it throws
          // instead of creating a second owner.
          if (!obj.swigCMemOwn)
              throw new RuntimeException("Cannot release ownership as memory is not owned");
          ptr = obj.swigCPtr;
          // The flag is cleared before delete(), so delete only zeroes the address without
          // freeing, and the returned ptr stays valid for the caller.
          obj.swigCMemOwn = false;
          obj.delete();
      }
      return ptr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // A zero address means the object was already deleted or released, so repeated calls skip the
    // native free.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        mainJNI.delete_ObjectiveMonitor(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public ObjectiveMonitor(Solver solver, SWIGTYPE_p_std__vectorT_bool_t maximize, IntVar[] vars, long[] steps) {
    // Passing true makes this wrapper the owner, so delete or finalize frees the new native
    // object.
    this(mainJNI.new_ObjectiveMonitor(Solver.getCPtr(solver), solver, SWIGTYPE_p_std__vectorT_bool_t.getCPtr(maximize), vars, steps), true);
  }

  public IntVar ObjectiveVar(int index) {
    long cPtr = mainJNI.ObjectiveMonitor_ObjectiveVar(swigCPtr, this, index);
    // The IntVar is wrapped with ownership false, so discarding it never frees the native
    // variable.
    return (cPtr == 0) ? null : new IntVar(cPtr, false);
  }

  public IntVar MinimizationVar(int index) {
    long cPtr = mainJNI.ObjectiveMonitor_MinimizationVar(swigCPtr, this, index);
    return (cPtr == 0) ? null : new IntVar(cPtr, false);
  }

  public long Step(int index) {
    return mainJNI.ObjectiveMonitor_Step(swigCPtr, this, index);
  }

  public boolean Maximize(int index) {
    return mainJNI.ObjectiveMonitor_Maximize(swigCPtr, this, index);
  }

  public long BestValue(int index) {
    return mainJNI.ObjectiveMonitor_BestValue(swigCPtr, this, index);
  }

  public int Size() {
    return mainJNI.ObjectiveMonitor_Size(swigCPtr, this);
  }

  public void enterSearch() {
    mainJNI.ObjectiveMonitor_enterSearch(swigCPtr, this);
  }

  public boolean atSolution() {
    return mainJNI.ObjectiveMonitor_atSolution(swigCPtr, this);
  }

  public void accept(ModelVisitor visitor) {
    mainJNI.ObjectiveMonitor_accept(swigCPtr, this, ModelVisitor.getCPtr(visitor), visitor);
  }

}
