/*
 * The pesdkConfig extension: the PESDK version and licence file an app uses, and its per-flavour
 * module includes, which configure() turns into dependencies.
 */
package ly.img.android.pesdk

import org.gradle.api.Project
import org.gradle.internal.reflect.Instantiator

class PESDKConfig {
  static String LATEST_SUPPORTED_VERSION = "7.0.0"

  final Project projectRef
  final PESDKModules modules

  String version
  // Relative to the project directory; read by PESDKLicenseCheck.
  String licensePath

  PESDKConfig(Project project, Instantiator instantiator) {
    this.projectRef = project
    this.modules = instantiator.newInstance(PESDKModules)
  }

  void modules(Closure closure) {
    projectRef.configure(modules, closure)
  }

  boolean getIsReady() {
    return version != null
  }

  String getPesdkVersion(String flavour) {
    return version
  }

  static boolean checkIsInVersionRange(String version, String from, String to) {
    return version != null && compareVersions(from, version) <= 0 && compareVersions(version, to) <= 0
  }

  // Compares dotted versions part by part as numbers; a missing part counts as 0.
  private static int compareVersions(String first, String second) {
    List<String> firstParts = first.tokenize('.')
    List<String> secondParts = second.tokenize('.')
    for (int i = 0; i < Math.max(firstParts.size(), secondParts.size()); i++) {
      int difference = (i < firstParts.size() ? firstParts[i].toInteger() : 0) -
              (i < secondParts.size() ? secondParts[i].toInteger() : 0)
      if (difference != 0) return difference
    }
    return 0
  }

  void configure() {
    modules.flavourIncludes.each { String flavour, List<String> names ->
      String configuration = flavour.isEmpty() ? "implementation" : flavour + "Implementation"
      names.each { name ->
        projectRef.dependencies.add(configuration, "ly.img.android.pesdk:$name:${getPesdkVersion(flavour)}")
      }
    }
  }
}
