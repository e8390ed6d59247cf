/*
 * Tests the resource deprecation checker against a generated R.java that declares the old color
 * name "transparent". At 6.5.0 the checker task reports the new name when its actions run, while
 * at 6.4.0 a direct search raises nothing.
 */
package ly.img.android.pesdk

import org.gradle.api.GradleScriptException
import org.gradle.api.Project
import org.gradle.api.Task
import org.junit.Test

import static org.junit.Assert.*

class PESDKResourceDeprecationCheckerTest {

  static Project projectWithOldColor(String pesdkVersion) {
    Project project = PESDKPluginTest.newAppProject()
    project.pesdkConfig.version = pesdkVersion
    // This is the debug variant's non-namespaced R class location, which the checker is expected
    // to scan.
    File rJava = new File(project.buildDir, 'generated/not_namespaced_r_class_sources/debug/r/com/example/R.java')
    rJava.parentFile.mkdirs()
    rJava.text = 'public final class R { public static final class color { public static final int transparent=0x7f010001; } }'
    return project
  }

  @Test
  void checkerTaskFailsWithRenameMessageWhenItRunsNotWhenConfigured() {
    Project project = projectWithOldColor('6.5.0')
    project.file('LICENSE_ANDROID').text = ''
    project.pesdkConfig.licensePath = 'LICENSE_ANDROID'
    // The licence file only has to exist, so it is left empty; checkerTask is looked up only after
    // evaluate().
    project.evaluate()
    Task checkerTask = project.tasks.getByName('checkerTask')
    assertTrue(checkerTask.dependsOn.contains(project.tasks.getByName('build')))
    try {
      // Running the actions by hand shows that the error comes from executing the task, not from
      // configuring it.
      checkerTask.actions.each { it.execute(checkerTask) }
      fail('the old resource name was not reported')
    } catch (GradleScriptException e) {
      assertTrue(e.message.contains('The new name of color resource "transparent" is "imgly_transparent_color", please rename it.'))
    }
  }

  @Test
  void passesForOldNameOutOfVersionRange() {
    Project project = projectWithOldColor('6.4.0')
    // The test passes as long as this call throws nothing.
    PESDKResourceDeprecationChecker.searchOldResources(project, project.pesdkConfig)
  }
}
