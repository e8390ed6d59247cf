/*
 * Fails the Gradle build when a project still defines a resource under an old PESDK name while the
 * project's PESDK version lies in the range listed for that name. searchForResources scans
 * generated R.java sources into the static flavourResources map. hasResource answers lookups from
 * that map. searchOldResources refreshes the map, checks every color and drawable entry against
 * the debug PESDK version, and gathers all hits into one GradleScriptException. Because the maps
 * are static, scan results stay in the JVM between calls, and each rescan replaces a flavour's
 * set.
 */
package ly.img.android.pesdk

import org.gradle.api.GradleScriptException
import org.gradle.api.Project
import org.gradle.api.Task

public class PESDKResourceDeprecationChecker {
    /**
     * Relative to the project's build directory; each direct subfolder of it is treated as one
     * flavour name.
     */
    private static final String resBuildFolder = "generated/not_namespaced_r_class_sources"
    /**
     * Uses the same four-column layout as invalidColors; with no rows, the drawable type adds no
     * errors.
     */
    private static final String[][] invalidDrawables = [

    ]
    // Each entry: old name, new name, first and last version in which the old name is reported
    private static final String[][] invalidColors = [
            ["transparent", "imgly_transparent_color", "6.5.0", PESDKConfig.LATEST_SUPPORTED_VERSION],

            ["imgly_background", "imgly_background_color", "6.5.0", PESDKConfig.LATEST_SUPPORTED_VERSION],
            ["imgly_preview_header_background", "imgly_camera_header_background_color", "6.5.0", PESDKConfig.LATEST_SUPPORTED_VERSION],
            ["imgly_preview_footer_background", "imgly_camera_footer_background_color", "6.5.0", PESDKConfig.LATEST_SUPPORTED_VERSION],
            ["imgly_theme_color", "imgly_highlight_color", "6.5.0", PESDKConfig.LATEST_SUPPORTED_VERSION],
            ["imgly_slider_progress_color", "imgly_slider_track_color_progress", "6.5.0", PESDKConfig.LATEST_SUPPORTED_VERSION],
            ["imgly_preview_text_color", "imgly_camera_text_color", "6.5.0", PESDKConfig.LATEST_SUPPORTED_VERSION],
            ["imgly_icon_shuffle_color", "imgly_shuffle_icon_color", "6.5.0", PESDKConfig.LATEST_SUPPORTED_VERSION],
            ["imgly_button_pressed_color", "imgly_button_color_pressed", "6.5.0", PESDKConfig.LATEST_SUPPORTED_VERSION],
            ["imgly_button_disabled_color", "imgly_button_color_disabled", "6.5.0", PESDKConfig.LATEST_SUPPORTED_VERSION],
            ["imgly_slider_thumb_disabled_color", "imgly_slider_thumb_color_disabled", "6.5.0", PESDKConfig.LATEST_SUPPORTED_VERSION],
            ["imgly_editor_toolbar_background", "imgly_optionToolBar_background_color", "6.5.0", PESDKConfig.LATEST_SUPPORTED_VERSION],
            ["imgly_editor_seekslider_background", "imgly_slider_background_color", "6.5.0", PESDKConfig.LATEST_SUPPORTED_VERSION],
            ["imgly_editor_quickTools_background", "imgly_quickOptionToolBar_background_color", "6.5.0", PESDKConfig.LATEST_SUPPORTED_VERSION],
            ["imgly_icon_shuffle_overlay_color", "imgly_shuffle_icon_overlay_color", "6.5.0", PESDKConfig.LATEST_SUPPORTED_VERSION],
            ["imgly_editor_sticker_panel_background", "imgly_sticker_selection_background_color", "6.5.0", PESDKConfig.LATEST_SUPPORTED_VERSION],
            ["imgly_editor_text_background", "imgly_text_input_background_color", "6.5.0", PESDKConfig.LATEST_SUPPORTED_VERSION],
            ["imgly_editor_header_background", "imgly_actionBar_background_color", "6.5.0", PESDKConfig.LATEST_SUPPORTED_VERSION],
            ["imgly_editor_overlay_panel_background", "imgly_dialog_background_color", "6.5.0", PESDKConfig.LATEST_SUPPORTED_VERSION],
    ]

    /**
     * Maps a flavour folder name to every identifier found in that folder's R.java files,
     * regardless of resource type.
     */
    private static final HashMap<String, HashSet<String>> flavourResources = new HashMap<String, HashSet<String>>()
    /**
     * The key is the type word placed in the error message; the value is that type's rename table.
     */
    private static final HashMap<String, String[][]> invalidResources = new HashMap<String, String[][]>()

    static {
        invalidResources.put("color", invalidColors)
        invalidResources.put("drawable", invalidDrawables)
    }

    public void checkForOldResources(
            final PESDKConfig config) {

        // The scan is the task's action, so it runs when the task executes; inside the action,
        // project resolves through the closure's delegate, the task, to the owning project.
        Task checkerTask = config.projectRef.tasks.create("checkerTask").doLast {
            PESDKResourceDeprecationChecker.searchOldResources(
                    project,
                    config
            )
        }

        Task buildTask = config.projectRef.tasks.findByName("build")
        // Orders checkerTask after build, so generated R sources are in place when it runs.
        checkerTask.dependsOn(buildTask)
    }

    public static void searchOldResources(Project project, PESDKConfig config) {
        // Rescans first, so hasResource sees the current generated sources rather than an earlier
        // scan.
        searchForResources(project)

        ArrayList deprecationErrors = new ArrayList()

        for (Map.Entry resourceType : invalidResources.entrySet()) {
            String[][] invalidResourceType = resourceType.value
            for (int counter = 0; counter < invalidResourceType.length; counter++) {

                // Only the debug variant is checked; columns 2 and 3 bound the version range, and
                // column 0 is the name looked up.
                if (PESDKConfig.checkIsInVersionRange(
                        config.getPesdkVersion("debug"),
                        invalidResourceType[counter][2],
                        invalidResourceType[counter][3]) &&
                        hasResource("debug", invalidResourceType[counter][0])
                ) {
                    // For the row "transparent", this yields: The new name of color resource
                    // "transparent" is "imgly_transparent_color", please rename it.
                    deprecationErrors.add("The new name of " + resourceType.key +
                            " resource \"" + invalidResourceType[counter][0] +
                            "\" is \"" + invalidResourceType[counter][1] +
                            "\", please rename it."
                    )
                }
            }
        }

        // Errors are collected first so that a single failure reports every outdated name at once.
        if (deprecationErrors.size() > 0) {
            String exceptionText = ""
            exceptionText +=
                    "You have some deprecated PESDK resource overrides in your project.\n"
            exceptionText += "To fix this issue, correct them and delete your build folders.\n"
            exceptionText += "Here are the issues we have found:\n"
            exceptionText += "\n"

            for (String deprecationError : deprecationErrors) {
                exceptionText += "\t* " + deprecationError + "\n"
            }
            throw new GradleScriptException(exceptionText, new IllegalArgumentException())
        }
    }

    public static void searchForResources(Project project) {
        File mainDir = new File(project.buildDir, resBuildFolder)

        if (mainDir.exists()) {
            // Each subfolder gets a fresh set, so stale names from an earlier scan of the same
            // flavour are dropped.
            mainDir.eachFile { dir ->
                def resourceNames = new HashSet<String>()
                flavourResources.put(dir.name, resourceNames)
                // All R.java files anywhere under the flavour folder feed the same set.
                dir.eachFileRecurse() { file ->
                    if (file.name == "R.java") {
                        def content = file.text
                        // Collect the names of all generated resource ids
                        def matcher = content =~ "public static final int([^=]*)"
                        // The capture takes everything between "int" and "=", so "public static
                        // final int transparent = ..." gives "transparent" after trimming; a color
                        // and a drawable with the same name land in the set as one entry.
                        for (def match: matcher) {
                            String name = match[1].trim()
                            resourceNames.add(name)
                        }
                    }
                }
            }
        }
    }

    static public boolean hasResource(String flavour, String name) {
        // An unknown flavour falls back to debug; if debug was never scanned either, for example
        // because the folder did not exist, no resource is reported.
        if (!flavourResources.containsKey(flavour)) {
            flavour = "debug"
        }
        if (!flavourResources.containsKey(flavour)) {
            return false
        }
        return flavourResources.get(flavour).contains(name)
    }
}
