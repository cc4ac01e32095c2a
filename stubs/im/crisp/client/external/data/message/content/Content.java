// Stand-in for the Crisp chat SDK's im.crisp.client.external.data.message.content.Content (not
// served): the base of a message's contents.
package im.crisp.client.external.data.message.content;

public abstract class Content {
}
