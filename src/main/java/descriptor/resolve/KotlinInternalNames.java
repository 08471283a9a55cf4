package descriptor.resolve;

import kotlin.reflect.jvm.internal.impl.name.c_2;

/** Fully qualified names from the kotlin.internal package. */
public final class KotlinInternalNames {
  /**
   * Built once from the dotted name and shared as a constant.
   */
  public static final c_2 PLATFORM_DEPENDENT_NAME = new c_2("kotlin.internal.PlatformDependent");
}
