/*
 * Builds the Dagger scanner graph from its Bluetooth, config and network modules, injects a
 * PacketProviderWrapperService and checks that both injected fields are set. A second builder
 * given only ConfigModule must fail at build().
 */
package app.di;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import com.estimote.scanning_sdk.packet_provider.service.PacketProviderWrapperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** app/di: the scanner graph builds from its modules and fills the scanning service; a
 *  module without a default is required. */
@RunWith(RobolectricTestRunner.class)
public class ScannerComponentTest {

    @Test
    public void graphInjectsTheScanningService() {
        ScannerComponent component = DaggerScannerComponent.builder()
                .bluetoothModule(new BluetoothModule(RuntimeEnvironment.getApplication()))
                .configModule(new ConfigModule()).networkModule(new NetworkModule()).build();
        PacketProviderWrapperService service = new PacketProviderWrapperService();
        component.inject(service);
        assertNotNull(service.packetService);
        assertNotNull(service.resultPipeline);

        // Dagger's generated builder throws IllegalStateException at build() when a module it
        // cannot create by itself, such as BluetoothModule with its constructor argument, was not
        // supplied.
        assertThrows(IllegalStateException.class, () -> DaggerScannerComponent.builder().configModule(new ConfigModule()).build());
    }
}
