// The page side of the app's WebViewJavascriptBridge: messages to native handlers, and the
// page's own handlers, which the app calls by name.
(function () {
  var nativeBridge = window._WebViewJavascriptBridge, callbacks = {}, handlers = {}, nextId = 1;

  function post(handlerName, data, callback) {
    if (typeof data === 'function') { callback = data; data = null; }
    var id = null;
    if (callback) { id = 'cb' + nextId++; callbacks[id] = callback; }
    if (data === undefined || data === null) data = null;
    else if (typeof data !== 'string') data = JSON.stringify(data);
    nativeBridge.send(data, id, handlerName || null);
  }

  window.WebViewJavascriptBridge = {
    send: function (data, callback) { post(null, data, callback); },
    callHandler: function (name, data, callback) { post(name, data, callback); },
    registerHandler: function (name, handler) { handlers[name] = handler; },
    _handleMessageFromJava: function (name) { if (handlers[name]) handlers[name](); },
    _handleResponseFromJava: function (id, text) {
      var callback = callbacks[id];
      delete callbacks[id];
      if (!callback) return;
      var value;
      try { value = JSON.parse(text); } catch (e) { value = text; }
      callback(value);
    }
  };
})();
