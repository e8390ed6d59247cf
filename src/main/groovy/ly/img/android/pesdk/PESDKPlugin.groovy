/*
 * A Gradle plugin that adds Google's Maven repository to every project. It also copies Maven
 * repositories matching approved URL prefixes from the root and current build scripts into all
 * projects. It registers a pesdkConfig extension and runs the license check and config.configure()
 * once, on the first task added after that config reports ready. After the project is evaluated,
 * it adds the task that checks the config for old resources.
 */
package ly.img.android.pesdk

import javax.inject.Inject

import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.artifacts.dsl.RepositoryHandler
import org.gradle.internal.reflect.Instantiator

public class PESDKPlugin implements Plugin<Project> {

	public static String[] ALLOWED_REPO_PROTOCOLS = ["http", "https"]
	public static String[] ALLOWED_REPO_DOMAINS = ["artifactory.9elements.com", "artifactory.img.ly"]
	public static String[] ALLOWED_REPO_PATH_PREFIXES = ["artifactory/imgly"]
	private static ArrayList<String> ALLOWED_REPO_PREFIXES = new ArrayList<String>()

	static {
		for (String protocol : ALLOWED_REPO_PROTOCOLS) {
			for (String domain : ALLOWED_REPO_DOMAINS) {
				for (String pathPrefix : ALLOWED_REPO_PATH_PREFIXES) {
					ALLOWED_REPO_PREFIXES.add(protocol + "://" + domain + "/" + pathPrefix)
				}
			}
		}
	}
	
	protected PESDKConfig config
	protected Instantiator instantiator

	private PESDKLicenseCheck licenseCheck = new PESDKLicenseCheck()
	private PESDKResourceDeprecationChecker resourceChecker = new PESDKResourceDeprecationChecker()

	/**
	 * Set before the license check runs, so initialization is attempted at most once even if the
	 * check throws.
	 */
	protected boolean initDone = false

	@Inject
	PESDKPlugin(Instantiator instantiator) {
		this.instantiator = instantiator
	}

	protected static void addReposFromBuildScript(Project project) {
		searchAndAddReposFromRepositoryHandler(project, project.rootProject.buildscript.repositories)
		searchAndAddReposFromRepositoryHandler(project, project.buildscript.repositories)
	}

	/**
	 * Checks if the repositoryHandler has already whitelisted repos added to it, if yes we also add their url to the allprojects scope.
	 * Only valid repos defined in @ALLOWED_REPO_PREFIXES will be added
	 *
	 * @param project
	 * @param repositoryHandler add to allprojects with same url
	 */
	protected static void searchAndAddReposFromRepositoryHandler(Project project, RepositoryHandler repositoryHandler){
		repositoryHandler.each{
			// Repositories whose meta properties have no "url" entry are skipped entirely.
			def urlProperty = it.metaPropertyValues.find { it.name == "url" }
			if(urlProperty != null){
				String repoUrl = urlProperty.value
				// A plain prefix test, so any deeper path under an allowed prefix also qualifies.
				def allowedPrefix = ALLOWED_REPO_PREFIXES.find{ repoPrefix -> repoUrl.startsWith(repoPrefix) }
				if(null != allowedPrefix){
					project.allprojects {
						repositories {
							maven { url repoUrl }
						}
					}
				}
			}
		}
	}

	void apply(Project project) {
		project.allprojects {
			repositories {
				google()
			}
		}

		addReposFromBuildScript(project)

		config = project.extensions.create("pesdkConfig", PESDKConfig, project, instantiator)

		// Tasks added while config.isReady is false do nothing, so initialization waits for the
		// first task added after it turns true.
		project.tasks.whenTaskAdded { task ->
			if(initDone || !config.isReady) return
			initDone = true
			licenseCheck.checkLicense(config)
			config.configure()
		}

		// Deferred until the build script has been evaluated, so the check sees the configuration
		// it sets.
		project.afterEvaluate {
			resourceChecker.checkForOldResources(config)
		}
	}
}
