/*
 * Checks that the message content builders give objects whose Gson JSON has the expected keys, key
 * order and defaults. Exact strings are compared, so any renamed field, reordered field or changed
 * default fails.
 */
package im.crisp.client.external.data.message.content

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test

class ContentsTest {
    private val gson = Gson()

    @Test
    fun buildersSerialiseUnderTheirFieldNames() {
        val target = CarouselContent.Target.Builder("Plan", "Monthly", listOf(CarouselContent.Target.Action("Buy", "/buy")))
            .setImage("plan.png").build()
        assertEquals("""{"text":"Pick one","targets":[{"title":"Plan","description":"Monthly",""" +
            """"actions":[{"label":"Buy","url":"/buy"}],"image":"plan.png"}]}""",
            gson.toJson(CarouselContent("Pick one", listOf(target))))

        // The JSON lists value before required even though setRequired is called first, so key
        // order follows the class, not the order of builder calls.
        assertEquals("""{"id":"f1","text":"Name?","explain":"Full name","value":"Ann","required":true}""",
            gson.toJson(FieldContent.Builder("f1", "Name?", "Full name").setRequired(true).setValue("Ann").build()))

        val choice = PickerContent.Choice.Builder("yes", "Yes").setSelected(true).setIcon("y.png")
            .setAction(PickerContent.Choice.Action(PickerContent.Choice.Action.Type.LINK, "/help")).build()
        // "required":false appears although the picker builder never sets it, and the LINK type is
        // written as "link".
        assertEquals("""{"id":"p1","text":"Sure?","choices":[{"value":"yes","label":"Yes","selected":true,"icon":"y.png",""" +
            """"action":{"type":"link","target":"/help"}}],"required":false}""",
            gson.toJson(PickerContent.Builder("p1", "Sure?", listOf(choice)).build()))
    }
}
