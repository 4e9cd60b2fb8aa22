/*
 * Runs event collection end to end against GameServer, which serves the config for key "live" and
 * lists the Kinesis records it received per stream at /kinesis/<stream>. setUp resets the shared
 * state (current session, the IGGDeviceEvent singleton and the compat proxy) and installs a fixed
 * configuration provider with game id 1001. init() optionally stores an event_collection config,
 * initializes Kungfu and drains. Each test pushes events, drains the executor, and compares the
 * event names the server recorded. cyclePassed() backdates the last flush so that the next push
 * sends everything buffered.
 */
package com.syvitia.sdk.eventcollection

import android.app.Application
import com.syvitia.sdk.IGGComplianceReviewConfiguration
import com.syvitia.sdk.IGGConfigurationProvider
import com.syvitia.sdk.IGGGameDelegate
import com.syvitia.sdk.Kungfu
import com.syvitia.sdk.account.IGGSession
import com.syvitia.sdk.bean.IGGEasternStandardTime
import com.syvitia.sdk.bean.IGGPrimaryAppConfig
import com.syvitia.sdk.bean.IGGPrimaryAppConfigBackup
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance
import com.syvitia.sdk.eventcollection.bean.IGGPredefinedEvent
import com.syvitia.sdk.eventcollection.internal.IGGDeviceEvent
import com.syvitia.sdk.eventcollection.internal.IGGEventCollectionDefaultCompatProxy
import com.syvitia.sdk.eventcollection.internal.IGGInternalEventCollection
import com.syvitia.sdk.eventcollection.internal.bean.IGGInternalEvent
import com.syvitia.sdk.eventcollection.utils.EventCollectionExcutor
import com.syvitia.sdk.service.request.general.IGGService
import com.syvitia.util.LocalStorage
import gameserver.GameServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.Idle
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class EventCollectionTest {
    private lateinit var server: GameServer
    private val kungfu = Kungfu()
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * A getter that is evaluated on each use, so it always goes through the current shared
     * collection.
     */
    private val unmanaged get() = IGGEventCollection.sharedInstance().unmanagedEventCollector()

    @Before
    fun setUp() {
        server = GameServer.start()
        IGGSession.currentSession = null
        // Nulls the static instance field by reflection, so a device event object left by an
        // earlier test is not reused.
        IGGDeviceEvent::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        IGGEventCollection.sharedInstance().setCompatProxy(IGGEventCollectionDefaultCompatProxy())
        kungfu.setConfigurationProvider(object : IGGConfigurationProvider {
            override fun getAppId() = "app"
            override fun getGameDelegate(): IGGGameDelegate? = null
            override fun getFamily() = "family"
            override fun getPaymentKey() = "pk"
            override fun getGameId() = "1001"
            override fun getSecretKey() = "secret"
            override fun getRegionalCenter() = "rc"
            override fun getDataCenter() = "dc"
            override fun isChinaMainland() = false
            override fun isUseExternalStorage() = false
            override fun isSwitchHttps() = false
            override fun getComplianceReviewConfiguration(): IGGComplianceReviewConfiguration? = null
            override fun getApplication() = app
            override fun isPushMessageCustomHandle() = false
        })
    }

    @After
    fun tearDown() {
        // Queued work is drained before the server stops, so sends already scheduled still reach
        // it.
        kungfu.destroy()
        drain()
        server.stop()
    }

    /**
     * override replaces the whole config response, and otherwise eventCollection is wrapped under
     * "event_collection". With neither, the server's default config is used. Both listener
     * branches set done, so init waits equally for success or failback.
     */
    private fun init(eventCollection: JSONObject? = null, override: JSONObject? = null) {
        (override ?: eventCollection?.let { JSONObject().put("event_collection", it) })
            ?.let { server.state["config/1001/live"] = it }
        var done = false
        kungfu.initialize("live", object : Kungfu.IGGSDKInitFinishedListener {
            override fun onInitialized(c: IGGPrimaryAppConfig, t: IGGEasternStandardTime) { done = true }
            override fun onFailback(b: IGGPrimaryAppConfigBackup?, t: IGGEasternStandardTime) { done = true }
        })
        Idle.until { done }
        drain()
    }

    /**
     * Each round queues a task that releases a latch and waits up to 10 seconds for it. Three
     * rounds also reach work that earlier tasks queued.
     */
    private fun drain() {
        repeat(3) {
            val latch = CountDownLatch(1)
            EventCollectionExcutor.instance().execute { latch.countDown() }
            latch.await(10, TimeUnit.SECONDS)
        }
    }

    /**
     * Parses data.records from the server's JSON for one stream, in the order the records are
     * listed.
     */
    private fun records(stream: String): List<JSONObject> {
        val data = JSONObject(URL(server.root() + "/kinesis/" + stream).readText()).getJSONObject("data")
        val list = data.getJSONArray("records")
        return (0 until list.length()).map { list.getJSONObject(it) }
    }

    private fun names(stream: String) = records(stream).map { it.getJSONObject("event").getString("name") }

    /**
     * Sets the stored last flush to 31 minutes ago. With the default send_internal of 30 minutes,
     * the next push is past the cycle and flushes.
     */
    private fun cyclePassed(type: String = "game") = LocalStorage(app, "event_collection_flushing_cycle_$type.profile")
        .writeLong("last_flush_timestamp", System.currentTimeMillis() - 31 * 60 * 1000L)

    /**
     * event_level and event_name_filters decide which pushes are kept. send_internal is the flush
     * interval in minutes: 30 waits for cyclePassed, while 0 sends on the next drain.
     */
    private fun limit(level: Int, filters: List<String>, minutes: Int) = JSONObject()
        .put("event_level", level).put("event_name_filters", JSONArray(filters)).put("send_internal", minutes)

    private fun ec(mode: String = "Normal", limit: JSONObject = limit(511, listOf(), 30), iggIds: JSONObject = limit(511, listOf(), 30)) =
        JSONObject().put("mode", mode).put("ip", "127.0.0.1")
            .put("game_stream", JSONObject().put("stream_name", "game").put("region", "us-east-1").put("access_key", "a").put("secret_key", "s"))
            .put("sdk_stream", JSONObject().put("stream_name", "sdk").put("region", "us-east-1").put("access_key", "a").put("secret_key", "s"))
            .put("limit", limit).put("limit_with_iggid", iggIds)

    @Test
    fun gameEventsReachGameStreamWhenCycleHasPassed() {
        // With no config stored, the server's default sends game events to the stream
        // g1001-game-live.
        init()
        val collector = IGGEventCollector()
        // This push comes before initialize and never shows up, so it is dropped.
        collector.push("early", JSONObject())
        collector.initialize(listOf(IGGPredefinedEvent("level_up", IGGEventImportance.IMPORTANT)))
        collector.push("level_up", JSONObject().put("level", 5))
        drain()
        // level_up is buffered but not sent, because the 30-minute cycle has not passed.
        assertEquals(listOf<String>(), names("g1001-game-live"))

        cyclePassed()
        unmanaged.push("shop", JSONObject().put("item", 3), IGGEventImportance.CRUCIAL, IGGEventEscalation.LEVEL_1)
        drain()
        val records = records("g1001-game-live")
        // After the cycle, one flush sends the buffered managed level_up followed by the unmanaged
        // shop push.
        assertEquals(listOf("game.level_up", "game.shop"), records.map { it.getJSONObject("event").getString("name") })
        val managed = records[0]
        assertEquals("v1", managed.getString("version"))
        // The IMPORTANT managed event carries level 4 and the CRUCIAL push level 8. The pushed
        // values are nested under value, and the config ip is copied into the event.
        assertEquals(4, managed.getJSONObject("event").getInt("level"))
        assertEquals("127.0.0.1", managed.getJSONObject("event").getString("ip"))
        assertEquals(5, managed.getJSONObject("event").getJSONObject("value").getInt("level"))
        assertEquals("1001", managed.getJSONObject("context").getString("game_id"))
        assertEquals(true, managed.getJSONObject("context").has("uiid"))
        assertEquals(8, records[1].getJSONObject("event").getInt("level"))
    }

    @Test
    fun filtersRejectUntilIGGIdLimitsApply() {
        // The general limit uses level 1, the filter ^cheat and 30 minutes. The per-id limit keeps
        // the defaults but uses 0 minutes and applies only to IGG id 42.
        init(ec(limit = limit(1, listOf("^cheat"), 30), iggIds = JSONObject(limit(511, listOf(), 0).toString()).put("iggids", JSONArray(listOf("42")))))
        unmanaged.push("cheat.speed", JSONObject())
        unmanaged.push("boss", JSONObject(), IGGEventImportance.IMPORTANT)
        unmanaged.push("ok", JSONObject())
        drain()
        // With no session, cheat.speed and the IMPORTANT boss are rejected, while ok is only
        // buffered, as its later appearance shows.
        assertEquals(listOf<String>(), names("game"))

        IGGSession("42", "key").makeCurrent()
        unmanaged.push("cheat.boss", JSONObject(), IGGEventImportance.IMPORTANT)
        drain()
        // Once 42 is current, its 0-minute limit sends at once: the buffered ok and cheat.boss,
        // which the general limit would have rejected.
        assertEquals(listOf("game.ok", "game.cheat.boss"), names("game"))

        // Id 43 falls back to the general limit, so cheat.again and boss.again are rejected, and
        // ok.again waits for the cycle.
        IGGSession("43", "key").makeCurrent()
        unmanaged.push("cheat.again", JSONObject())
        unmanaged.push("boss.again", JSONObject(), IGGEventImportance.IMPORTANT)
        unmanaged.push("ok.again", JSONObject())
        drain()
        assertEquals(listOf("game.ok", "game.cheat.boss"), names("game"))
        cyclePassed()
        unmanaged.push("ok.later", JSONObject())
        drain()
        assertEquals(listOf("game.ok", "game.cheat.boss", "game.ok.again", "game.ok.later"), names("game"))
    }

    /**
     * Sends an internal event either normally at BASIC importance or through plan B at CRUCIAL,
     * then drains.
     */
    private fun internal(name: String, planB: Boolean = false) {
        val event = IGGInternalEvent(name, JSONObject())
        val collection = IGGInternalEventCollection.sharedInstance()
        if (planB) collection.pushWithPlanB(event, IGGEventEscalation.NONE, IGGEventImportance.CRUCIAL)
        else collection.push(event, IGGEventEscalation.NONE, IGGEventImportance.BASIC)
        drain()
    }

    @Test
    fun deviceEventIsSentOnceAndFlushedAtOnce() {
        init(ec())
        // The first init sends sdk.device at once, without waiting for a flush cycle.
        assertEquals(listOf("sdk.device"), names("sdk"))
        internal("sdk.login")
        init(ec())
        // A second init sends no second device event, and sdk.login stays buffered.
        assertEquals(listOf("sdk.device"), names("sdk"))
        IGGSession("42", "key").makeCurrent()
        internal("sdk.x")
        // After 42 becomes current, pushing sdk.x sends the buffered sdk.login along with it,
        // followed by a new sdk.device.
        assertEquals(listOf("sdk.device", "sdk.login", "sdk.x", "sdk.device"), names("sdk"))
    }

    @Test
    fun aFailedRequestRaisesAnAPIFailedEvent() {
        init(ec())
        var code: Int? = null
        // A GET to an unknown path returns 404, and the failure is queued as an sdk.api.failed
        // event.
        IGGService().getRequest(server.root() + "/missing?token=t1", HashMap(), null) { _, c, _ -> code = c }
        Idle.until { code != null }
        cyclePassed("sdk")
        internal("sdk.x")
        val failed = records("sdk").first { it.getJSONObject("event").getString("name") == "sdk.api.failed" }
            .getJSONObject("event").getJSONObject("value")
        // The reported event carries code http_404, msg 5000 and the path with its token value
        // masked as ***. substringAfter drops everything up to the first slash.
        assertEquals("404 http_404 5000 missing?token=***", "$code ${failed.getString("code")} ${failed.getString("msg")} ${failed.getString("path").substringAfter("/")}")
    }

    @Test
    fun planBClientTakesInternalEventsAndKeepsThemWhileEndpointIsDown() {
        // A config response with only error_code 7 leaves no event_collection config, so the
        // normally pushed sdk.lost is never recorded.
        init(override = JSONObject().put("error_code", 7))
        internal("sdk.lost")
        val endpoint = System.getProperty("syvitia.kinesis.endpoint")
        // Points plan B at a closed port, so sending sdk.first fails, and the event is kept rather
        // than lost.
        System.setProperty("syvitia.kinesis.endpoint", "http://127.0.0.1:1/kinesis")
        internal("sdk.first", planB = true)
        System.setProperty("syvitia.kinesis.endpoint", endpoint)
        // Nothing reached the plan B stream while its endpoint was down.
        assertEquals(listOf<String>(), names("sdk-default-events"))
        internal("second", planB = true)
        // With the endpoint restored, the next plan B push also sends the kept sdk.first and a
        // device event. "second" gains the sdk. prefix, while "sdk.first" is left as it was.
        assertEquals(listOf("sdk.device", "sdk.first", "sdk.second"), names("sdk-default-events"))
    }

    @Test
    fun closeModeSendsNothing() {
        // In Close mode, neither stream receives anything, even once the cycle has passed.
        init(ec(mode = "Close"))
        cyclePassed()
        unmanaged.push("a", JSONObject())
        drain()
        assertEquals(listOf<String>(), names("game") + names("sdk"))
    }

    @Test
    fun purgeBufferEmptiesTheBuffer() {
        init(ec())
        unmanaged.push("a", JSONObject())
        drain()
        // Purging drops the buffered "a", so the flush after the cycle sends only b and c.
        IGGEventCollection.sharedInstance().purgeBuffer()
        unmanaged.push("b", JSONObject())
        drain()
        cyclePassed()
        unmanaged.push("c", JSONObject())
        drain()
        assertEquals(listOf("game.b", "game.c"), names("game"))
    }
}
