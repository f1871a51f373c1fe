/*
 * Runs a script through ScriptHost under Robolectric:
 *   mvn -q test -Dtest=ExampleHost -Dscript=example/demo.txt
 */
package example

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    @Test
    fun run() {
        val script = System.getProperty("script") ?: error("give the script with -Dscript=FILE")
        ScriptHost().run(File(script).readLines())
    }
}
