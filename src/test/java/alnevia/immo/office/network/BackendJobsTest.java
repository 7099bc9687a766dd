/*
 * After login, checks the backend jobs that the service hands to the app. These are a CSV, a text
 * file and an image, stored under the user's objects/ and images/ folders. The service state then
 * has to record each of the three jobs as finished.
 */
package alnevia.immo.office.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import alnevia.immo.office.AppTestBase;

public class BackendJobsTest extends AppTestBase {

    /** The service's CSV (GetObject), text and image jobs land in objects/ and images/ and are finished on the service. */
    @Test
    public void backendJobsLandInUserFolderAndAreFinished() throws Exception {
        login();
        File files = new File(service.stateDir(), "files");
        String csv = read(new File(userDir(), "objects/mieter.csv"));
        // Only the first line of the service's mieter.csv must start the local copy. The other two
        // files must match byte for byte.
        assertTrue(csv, csv.startsWith(Files.readAllLines(new File(files, "mieter.csv").toPath()).get(0)));
        assertArrayEquals(Files.readAllBytes(new File(files, "zustand.csv").toPath()), Files.readAllBytes(new File(userDir(), "objects/zustand.csv").toPath()));
        assertArrayEquals(Files.readAllBytes(new File(files, "lageplan.png").toPath()), Files.readAllBytes(new File(userDir(), "images/lageplan.png").toPath()));
        String acks = readAll(new File(service.stateDir(), "sync"));
        // Builds acknowledgement keys ending in 1 to 3, such as "job/…0001=1". Plain concatenation
        // only works for single-digit i.
        for (int i = 1; i <= 3; i++) {
            assertTrue(acks, acks.contains("job/90000000-0000-4000-8000-00000000000" + i + "=1"));
        }
    }
}
