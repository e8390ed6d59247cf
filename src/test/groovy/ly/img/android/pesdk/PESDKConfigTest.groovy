/*
 * Checks that configure() turns the pesdkConfig module includes into dependencies under each
 * flavour's configuration, and that the version-range check compares dotted versions as numbers
 * with both bounds inclusive.
 */
package ly.img.android.pesdk

import org.gradle.api.Project
import org.junit.Test

import static org.junit.Assert.*

class PESDKConfigTest {

  @Test
  void configureAddsModulesOfEachFlavour() {
    Project project = PESDKPluginTest.newAppProject()
    project.pesdkConfig {
      version '7.0.0'
      modules {
        include 'core'
        include 'text', 'debug'
      }
    }
    project.pesdkConfig.configure()

    // The empty flavour maps to implementation and "debug" to debugImplementation, and each
    // coordinate ends in the configured version.
    assertEquals(['ly.img.android.pesdk:core:7.0.0'],
            project.configurations.implementation.dependencies.collect { "$it.group:$it.name:$it.version".toString() })
    assertEquals(['ly.img.android.pesdk:text:7.0.0'],
            project.configurations.debugImplementation.dependencies.collect { "$it.group:$it.name:$it.version".toString() })
  }

  @Test
  void versionRangeComparesDottedPartsAsNumbers() {
    // As numbers, 10 is greater than 5, so this is in range even though the string "6.10.0" sorts
    // before "6.5.0".
    assertTrue(PESDKConfig.checkIsInVersionRange('6.10.0', '6.5.0', '7.0.0'))
    assertTrue(PESDKConfig.checkIsInVersionRange('6.5', '6.5.0', '7.0.0'))
    assertTrue(PESDKConfig.checkIsInVersionRange('7.0.0', '6.5.0', '7.0.0'))
    assertFalse(PESDKConfig.checkIsInVersionRange('6.4.9', '6.5.0', '7.0.0'))
    assertFalse(PESDKConfig.checkIsInVersionRange('7.0.1', '6.5.0', '7.0.0'))
    assertFalse(PESDKConfig.checkIsInVersionRange(null, '6.5.0', '7.0.0'))
  }
}
