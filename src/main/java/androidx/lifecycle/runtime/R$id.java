package androidx.lifecycle.runtime;

/**
 * Resource ids are plain int constants; code that compares against them relies on this exact
 * value.
 */
public final class R$id {
  public static final int view_tree_lifecycle_owner = 2131362026;
}
