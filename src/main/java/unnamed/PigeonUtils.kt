package unnamed

/** Compares two Pigeon values: lists and maps by their contents, anything else with ==. */
fun deepEquals(a: Any?, b: Any?): Boolean {
  if (a is List<*> && b is List<*>) {
    return a.size == b.size && a.indices.all { deepEquals(a[it], b[it]) }
  }
  if (a is Map<*, *> && b is Map<*, *>) {
    return a.size == b.size && a.all { b.containsKey(it.key) && deepEquals(it.value, b[it.key]) }
  }
  return a == b
}
