/*
 * Builds throwaway projects with ProjectBuilder and applies the plugin by its id. It then checks
 * which repositories reach a root project and its child, and that a missing licence stops the
 * build before any dependency is added.
 */
package ly.img.android.pesdk

import org.gradle.api.GradleException
import org.gradle.api.Project
import org.gradle.testfixtures.ProjectBuilder
import org.junit.Test

import static org.junit.Assert.*

class PESDKPluginTest {

  // Applies the plugin by its id to a project that has what the Android Gradle plugin would give it.
  static Project newAppProject() {
    Project project = ProjectBuilder.builder().build()
    project.apply plugin: 'base'
    // configure() adds dependencies to these configurations by name, and Gradle rejects a
    // dependency added to a configuration that does not exist.
    project.configurations { implementation; debugImplementation }
    project.apply plugin: 'ly.img.android.pesdk'
    return project
  }

  @Test
  void addsGoogleAndApprovedBuildScriptRepositoriesToAllProjects() {
    Project root = ProjectBuilder.builder().build()
    Project child = ProjectBuilder.builder().withParent(root).build()
    root.buildscript.repositories {
      maven { url 'https://artifactory.img.ly/artifactory/imgly' }
      maven { url 'https://repo.example.org/artifactory/imgly' }
    }
    root.apply plugin: 'ly.img.android.pesdk'

    // The child gets the same repositories as the root: a Google repository and the first
    // buildscript URL, but not the second one.
    [root, child].each { project ->
      List<String> urls = project.repositories.collect { it.url.toString() }
      assertTrue(urls.any { it.contains('google') })
      assertTrue(urls.contains('https://artifactory.img.ly/artifactory/imgly'))
      assertFalse(urls.any { it.contains('repo.example.org') })
    }
  }

  static String licenseFailure(Closure settings) {
    Project project = newAppProject()
    project.pesdkConfig {
      version '7.0.0'
      modules { include 'core' }
    }
    // This runs after the valid setup, so each case only sets or leaves out licensePath.
    project.pesdkConfig(settings)
    try {
      // Creating the task is expected to throw, with the GradleException possibly wrapped; an
      // empty implementation afterwards shows the check ran before configure().
      project.tasks.create('firstTaskAfterReady')
      fail('the licence check passed')
    } catch (Exception e) {
      Throwable cause = e
      while (!(cause instanceof GradleException)) cause = cause.cause
      assertTrue(project.configurations.implementation.dependencies.isEmpty())
      return cause.message
    }
  }

  @Test
  void licenceCheckFailsTheBuildBeforeConfigure() {
    assertTrue(licenseFailure {}.contains('set licensePath in pesdkConfig'))
    assertTrue(licenseFailure { licensePath 'missing.license' }.contains('missing.license does not exist'))
  }
}
