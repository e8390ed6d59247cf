/*
 * Fails the build unless pesdkConfig names a licence file that exists.
 */
package ly.img.android.pesdk

import org.gradle.api.GradleException

class PESDKLicenseCheck {
  void checkLicense(PESDKConfig config) {
    if (config.licensePath == null) {
      throw new GradleException("No PESDK licence file is named: set licensePath in pesdkConfig.")
    }
    File licenseFile = config.projectRef.file(config.licensePath)
    if (!licenseFile.isFile()) {
      throw new GradleException("The PESDK licence file " + licenseFile + " does not exist.")
    }
  }
}
