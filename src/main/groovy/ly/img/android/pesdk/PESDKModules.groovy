/*
 * Collects included module names into per-flavour lists, using the current flavour when none is
 * given.
 */
package ly.img.android.pesdk

class PESDKModules {
  String flavour = ''

  final HashMap<String, List<String>> flavourIncludes = new HashMap<>()

  void include(String value, String flavour = this.flavour) {
    List includes = this.flavourIncludes.get(flavour)
    // Lists are created on first include for a flavour, and duplicates are kept in call order.
    if (includes == null) {
      includes = new ArrayList<>()
      this.flavourIncludes.put(flavour, includes)
    }
    includes.add(value)
  }
}
