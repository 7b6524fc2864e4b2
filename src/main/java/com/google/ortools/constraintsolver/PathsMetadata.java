/*
 * Wraps a native path metadata object built from a RoutingIndexManager and reached through the
 * address in swigCPtr. swigCMemOwn records whether this wrapper must free that object. Every query
 * passes the address to mainJNI. delete frees the object at most once and zeroes the address,
 * while swigRelease passes ownership to the caller instead.
 */
package com.google.ortools.constraintsolver;

/**
 * A path metadata class giving the start and end nodes of the paths known to a
 * RoutingIndexManager.
 */
public class PathsMetadata {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  /**
   * Wraps an existing address. Passing true for cMemoryOwn makes this wrapper free the object on
   * delete, so no other wrapper may also own it.
   */
  public PathsMetadata(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(PathsMetadata obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static long swigRelease(PathsMetadata obj) {
    long ptr = 0;
    if (obj != null) {
      // Only an owning wrapper can give up ownership.
      if (!obj.swigCMemOwn)
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      ptr = obj.swigCPtr;
      // Clearing the flag first makes the following delete() drop the address without freeing it.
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
    // A zero address marks an already deleted or released wrapper, which makes repeated delete
    // calls harmless.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        mainJNI.delete_PathsMetadata(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public PathsMetadata(RoutingIndexManager manager) {
    // The newly created native object is owned by this wrapper.
    this(
        mainJNI.new_PathsMetadata(RoutingIndexManager.getCPtr(manager), manager),
        true);
  }

  public boolean IsStart(long node) {
    return mainJNI.PathsMetadata_IsStart(swigCPtr, this, node);
  }

  public boolean IsEnd(long node) {
    return mainJNI.PathsMetadata_IsEnd(swigCPtr, this, node);
  }

  public int GetPath(long start_or_end_node) {
    return mainJNI.PathsMetadata_GetPath(swigCPtr, this, start_or_end_node);
  }

  public long[] Starts() {
    return mainJNI.PathsMetadata_Starts(swigCPtr, this);
  }

  public long[] Ends() {
    return mainJNI.PathsMetadata_Ends(swigCPtr, this);
  }

}
